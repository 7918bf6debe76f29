package com.eltetix.aster.mule;

import java.util.LinkedList;

/**
 * This class is a helper class to MuleInterface that provides prefetching
 * capability of asynchronous receiving of server results.
 *  
 *  In situations where receiving results from server may introduce I/O,
 *  this class introduces and manages another thread that attempts to
 *  consume these I/O to avoid blocking the client application.
 *  
 *  This class assumes the following:
 *    1. Only one thread attempts to start().
 *    2. Per thread, calls to start() has balanced stop().
 *    3. Only one thread attempts to call nextResult().
 *       Other threads that use the same MuleInterface object and its
 *        ResultFetcher should externally synchronize with this thread.
 *    4. There should be no static variable of this class.
 * 
 */
public class ResultFetcher
{
    /**
     * Prefetching scheme on how much results from server to fetch ahead.
     * 
     * In general, this means how much "rows_per_fetch" chunks to pre-fetch.
     * Matters on the number of instantiations of: FetchReturn.
     * But it is hard to tune by server CPU, DB pages, or memory.
     * Hence, this parameter is at the best effort.
     */
    private final static int kPrefetchAmount = 25;
    
    private static class Impl
    {
        private static class ResultFetcherRunnable implements Runnable
        {
            public ResultFetcherRunnable(ResultFetcher resultFetcher) {
                resultFetcher_ = resultFetcher;
            }

            @Override
            public void run()
            {
                try {
                    resultFetcher_.run();
                    
                } catch (Exception e) {
                    e.printStackTrace();
                    // Stop and wake a consumer waiting for results, which then gets none.
                    synchronized(resultFetcher_.impl_) {
                        resultFetcher_.shouldStop_ = true;
                    }
                    resultFetcher_.impl_.signalStop();
                }
            }
            
            private final ResultFetcher resultFetcher_;
        };

        public Impl(ResultFetcher resultFetcher) {
            resultFetcher_ = resultFetcher;
        }
        
        /**
         * Create a new thread to do prefetching.
         */
        public void start() {
            thread_ = new Thread(new ResultFetcherRunnable(resultFetcher_));
            
            thread_.start();
        }
        
        /**
         * Wait for thread to terminate.
         */
        public void waitForTermination() throws InterruptedException {
            thread_.join();
        }
        
        /**
         * The following wait-for-signal functions should be called 
         * WITHIN the synchronize(impl_) block.
         */
        
        /**
         * Wait in invoking prefetching.
         */
        public void waitForCapacityToFetch()
                throws InterruptedException
        {
            while (resultFetcher_.results_.size() >= kPrefetchAmount) {
                if (resultFetcher_.shouldStop_) {
                    break;
                }
             
                wait();
            }
        }
        
        /**
         * Wait for the prefetching thread to make results available.
         */
        public void waitForFetchedResults()
                throws InterruptedException
        {
            while (resultFetcher_.results_.isEmpty()) {
                if (resultFetcher_.shouldStop_) {
                    break;
                }
                
                wait();
            }
        }
        
        /**
         * Signal the prefetching thread to stop.
         */
        public synchronized void signalStop() {
            notifyAll();
        }
        
        /**
         * Signal the fetching thread that a new result is made available.
         * 
         * MUST be called after modifying "results_".
         */
        public synchronized void signalNewFetchResult() {
            notifyAll();
        }
        
        /**
         * Signal the fetching thread that a new result has been consumed.
         * 
         * MUST be called after modifying "results_".
         */
        public synchronized void signalFetchResultConsumed() {
            notifyAll();
        }
        
        public void interruptThread() {
            thread_.interrupt();
        }
        
        private ResultFetcher resultFetcher_ = null;
        private Thread thread_ = null;
    }

    public ResultFetcher(MuleInterface muleInterface, int rowsPerFetch) {
        muleInterface_ = muleInterface;
        rowsPerFetch_ = rowsPerFetch;
    }
    
    /** 
     * Start prefetching result.
     */
    public void start() {
        impl_.start();
    }
    
    /**
     * Stop prefetching.
     */
    public void stop() throws InterruptedException {
        // Set the flag under the lock so that the prefetching thread sees it.
        synchronized(impl_) {
            shouldStop_ = true;
        }
        
        impl_.signalStop();
        
        impl_.waitForTermination();
    }
    
    public void run() 
        throws Exception
    {
        for (boolean exitLoop = false; exitLoop == false; ) {
            synchronized(impl_) {
                impl_.waitForCapacityToFetch();
                // load flag while locked to propagate the flag.
                exitLoop = shouldStop_;
            }
            
            if (exitLoop) {
                break;
            }
            
            // Fetch WITHOUT holding the lock. This allows nextResult() to
            // return when a result becomes available.
            MuleInterface.FetchReturn ret =
                    muleInterface_.fetchImpl(rowsPerFetch_);
            
            synchronized(impl_) {
                if (ret.fetchRet().endOfData()) {
                    shouldStop_ = true;
                    exitLoop = true;
                    
                } else if (ret.fetchRet().errInfoExists() &&
                            MuleInterface.isError(ret.fetchRet().errInfo()))
                {
                    shouldStop_ = true;
                    exitLoop = true;
                }

                results_.add(ret);
            }
            
            impl_.signalNewFetchResult();
        }
    }
    
    /**
     * Get next available result.
     * 
     * This maintains the invariant expected by MuleInterface : no returning
     * no more results after a fatal error is returned.
     * 
     * If user keeps fetching after this method signals end of data
     * or after a fatal error is returned, this method will return a null value.
     */
    public MuleInterface.FetchReturn nextResult() 
            throws InterruptedException
    {
        MuleInterface.FetchReturn ret = null;
        
        synchronized(impl_) {
            impl_.waitForFetchedResults();
            
            if (results_.isEmpty()) {
                return null;
            }

            ret = (results_.size() == 0) ? null : results_.removeFirst();
        }
        
        impl_.signalFetchResultConsumed();
        
        return ret;
    }
    
    public void interruptThread() {
        impl_.interruptThread();
    }

    /**
     * Data members.
     */
    /** MuleInterface object that this class is helping. */
    private MuleInterface muleInterface_ = null;
    
    /** 
     * The value to set on each pre-fetching operation
     * Same value as the one passed to MuleInterface.fetch
     */
    private int rowsPerFetch_ = 0;
    
    /** Implementation variables. */
    private Impl impl_ = new Impl(this);
    
    /** Signal to stop prefetching. */
    private boolean shouldStop_ = false;
    
    /** This is where the results of prefetching lies */
    private LinkedList<MuleInterface.FetchReturn> results_ = 
            new LinkedList<MuleInterface.FetchReturn>();
}
