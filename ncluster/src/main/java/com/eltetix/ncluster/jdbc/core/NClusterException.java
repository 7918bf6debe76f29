package com.eltetix.ncluster.jdbc.core;

import com.simba.support.exceptions.ErrorException;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * An error of the nCluster driver, built from a message key (NClusterMessageKey names) whose text
 * comes from the NClusterMessages resource, with {0}, {1}... replaced by the parameters.
 */
public class NClusterException extends ErrorException {
    private static final long serialVersionUID = 1L;

    private static final String MESSAGES = "com.eltetix.ncluster.jdbc.exceptions.NClusterMessages";

    public NClusterException(String key) {
        this(key, new String[0]);
    }

    public NClusterException(String key, String[] params) {
        super(message(key, params));
    }

    /** The text of key with params filled in; an unknown key is shown as it is. */
    static String message(String key, String[] params) {
        String text;
        try {
            text = ResourceBundle.getBundle(MESSAGES).getString(key);
        } catch (MissingResourceException e) {
            return key;
        }
        return MessageFormat.format(text, (Object[]) params);
    }
}
