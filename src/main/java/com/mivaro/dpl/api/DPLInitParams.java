/*
 * Immutable SDK start-up settings built through a Builder: debug and production flags, a listener,
 * a platform number and an OTT flag. Callers get a Builder from newBuilder, chain setters and call
 * build. The constructor copies every Builder field and also writes the debug flag into the global
 * SNLog.DEBUG_ENABLE switch.
 */
package com.mivaro.dpl.api;

import com.mivaro.dpl.biz.utils.SNLog;

/**
 * DuoPule SDK初始化参数
 */
public final class DPLInitParams {

    /**
     * Built during class initialization, so loading this class already sets SNLog.DEBUG_ENABLE to
     * false. A later build with debug on turns it back on.
     */
    public static final DPLInitParams NONE = newBuilder().setDebug(false).build();
    private boolean debug;
    private boolean isPrd;
    private DuoPuleListener listener;
    private int platForm = 1;
    private boolean isPpos = false;

    private DPLInitParams(Builder params) {
        debug = params.debug;
        isPrd = params.isPrd;
        listener = params.listener;
        this.platForm = params.platForm;
        this.isPpos = params.isPpos;
        // Writes a shared static, so whichever instance was constructed last decides whether SNLog
        // debug output is enabled.
        SNLog.DEBUG_ENABLE = params.debug;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public DuoPuleListener getListener() {
        return listener;
    }

    public int getPlatForm() {
        return platForm;
    }

    public boolean isDebug() {
        return debug;
    }

    /**
     * Reports the flag set through Builder.setPpos.
     */
    public boolean isOtt() {
        return isPpos;
    }

    public boolean isPrd() {
        return isPrd;
    }

    /**
     * Platform numbers meant for setPlatForm: PPVIDEO is 1, which is also the default in both
     * classes, and PPTV is 2.
     */
    public static class PlatFormParam {
        public static int PPVIDEO = 1;
        /**
         * PPTV
         */
        public static int PPTV = 2;
    }

    public static class Builder {
        private boolean debug = false;
        /**
         * Production is the default environment, and debug stays off unless setDebug(true) is
         * called.
         */
        private boolean isPrd = true;
        private DuoPuleListener listener;
        private int platForm = 1;
        private boolean isPpos;

        /**
         * Private, so a Builder can only be obtained through newBuilder.
         */
        private Builder() {
        }

        public DPLInitParams build() {
            return new DPLInitParams(this);
        }

        public Builder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public Builder setListener(DuoPuleListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * 设置平台
         */
        public Builder setPlatForm(int platForm) {
            this.platForm = platForm;
            return this;
        }

        public Builder setPpos(boolean ppos) {
            isPpos = ppos;
            return this;
        }

        public Builder setPrd(boolean prd) {
            isPrd = prd;
            return this;
        }

    }
}
