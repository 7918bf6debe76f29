package com.eltetix.aster.mule;

import java.util.Vector;

public class FeatureBitVector
{


    // Define new ALDK features here
    // When adding new features make sure each feature defined in this enum
    // is hooked up in initFeatureSet() function below.

    public enum FeatureSet {
        // tmp feature for initial testing.
        // should be deleted later
        TEST_FEATURE,
        FS_LAST
    };


    // used to define logic for a new feature in initFeatureSet() function
    public enum FeatureExists {
        // Both side are aware of the features and supports it.
        FEATURE_EXISTS,

        // either other endpoint does not support the feature or it
        // doesn't even have details about the features
        FEATURE_DOES_NOT_EXISTS,

        // Required information should be exchanged before this can be
        // useful.
        FEATURE_UNKNOWN
    };


    // methods
    public FeatureExists isFeatureSupportedByBothEndpoints(
                            FeatureSet featureNumber) {


        // other side does not support even feature bit vector.
        if (isFeatureImplementationSupportedAtOtherEndpoint == false) {

            return FeatureExists.FEATURE_UNKNOWN;

        } else {

            if (featureNumber.ordinal() > FeatureSet.FS_LAST.ordinal()) {
                return FeatureExists.FEATURE_DOES_NOT_EXISTS;
            } else {

                boolean isFeatureExists = commonFeatureBitVector[featureNumber.ordinal()];
                if (isFeatureExists == true) {

                    return FeatureExists.FEATURE_EXISTS;

                } else {
                    return FeatureExists.FEATURE_DOES_NOT_EXISTS;
                }
            }

        }
    }


    public void pushLocalFeature(Vector<Integer> featureVectorPtr) {

        for (boolean value : localFeatureBitVector) {
            if (value == true) {
                featureVectorPtr.add(1);
            } else {
                featureVectorPtr.add(0);
            }
        }
    }


    // Data Members
    public boolean commonFeatureBitVector[];
    public boolean localFeatureBitVector[];
    public boolean isFeatureImplementationSupportedAtOtherEndpoint;

    public FeatureBitVector(Vector<Integer> receivedFeatureBitVectorPtr) {

        commonFeatureBitVector = new boolean[FeatureSet.FS_LAST.ordinal()+1];
        localFeatureBitVector  = new boolean[FeatureSet.FS_LAST.ordinal()+1];

        initFeatureSet(receivedFeatureBitVectorPtr);
    }


    /*
       Push next feature in this function.
       make sure you do not change the order in which already supported
       features are coming. Simpler way is always push featues at as last
       entry.
    */

    public void initFeatureSet(Vector<Integer> receivedFeatureBitVectorPtr) {

        // mark all local features first

        localFeatureBitVector[FeatureSet.TEST_FEATURE.ordinal()]   = true;


        // push new feature change here
        // to indicate that you support a feature, this code
        // should execute on your side as well

        // if other endpoint does not support even the notion of feature
        // set return immediately.
        if ( (receivedFeatureBitVectorPtr == null) ||
                (receivedFeatureBitVectorPtr.size() == 0)) {
            isFeatureImplementationSupportedAtOtherEndpoint = false;
            return;
        }

        isFeatureImplementationSupportedAtOtherEndpoint = true;

        int elem = 0;
        for(int receivedValue : receivedFeatureBitVectorPtr) {

            if (elem > FeatureSet.FS_LAST.ordinal()) {
                continue;
            }

            if((localFeatureBitVector[elem] == true) && (receivedValue == 1)) {
                commonFeatureBitVector[elem] = true;
            }
            elem++;
        }
    }
}
