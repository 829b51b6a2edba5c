package com.syrivan.skitudelibrary.Utils;

/**
 * Events that the upload queue posts on EventBus.
 */
public class UploadEvents {

    /** The number of uploads still waiting or running. */
    public static class SendThreadPoolSize {
        private final int threadPoolSize;

        public SendThreadPoolSize(int threadPoolSize) {
            this.threadPoolSize = threadPoolSize;
        }

        public int getThreadPoolSize() {
            return threadPoolSize;
        }
    }
}
