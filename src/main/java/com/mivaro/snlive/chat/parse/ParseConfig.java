/*
 * Holds the settings a ParseManager reads: parse method suppliers, type converters, executors for
 * parsing and for callback delivery, a local message dispatcher, byte and JSON converters, a body
 * extractor and a mutable set of type filters. Instances come only from Builder, whose build fills
 * in missing executors with defaults. Filters are not part of the builder; they are added to the
 * built config, which the manager consults on every message. reset drops the suppliers and filters
 * but keeps every other setting.
 */
package com.mivaro.snlive.chat.parse;

import com.mivaro.snlive.chat.LocalMsgDispatcher;
import com.mivaro.snlive.chat.converter.Converter;
import com.mivaro.snlive.chat.executor.ExecutorFactory;
import com.mivaro.snlive.chat.executor.TaskExecutor;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ParseConfig {

    /**
     * Final and created with the object, so it is never null; a HashSet ignores a filter already
     * present and keeps no order, so filters are checked in no set order.
     */
    private final Set<ParseFilter> filterSet = new HashSet<>();
    private List<ParseMethodSupplier> parseMethodSuppliers;
    private List<MsgConverter> msgConverters;
    private TaskExecutor parseExecutor;
    private TaskExecutor notifyExecutor;
    /**
     * Package-private so ParseManager can read it directly when linking the dispatcher to itself.
     */
    LocalMsgDispatcher localMsgDispatcher;
    private Converter<byte[], String> msgPackConverter;
    private Converter.Factory jsonConvert;
    private ParseBody parseBody;

    /**
     * Private so configs are made only through Builder.
     */
    private ParseConfig() {
    }

    /**
     * Returns the live set rather than a copy, so filters added or removed later take effect on
     * the next message.
     */
    Set<ParseFilter> getFilters() {
        return filterSet;
    }

    public void addFilter(ParseFilter filter) {
        filterSet.add(filter);
    }

    public void removeFilter(ParseFilter filter) {
        filterSet.remove(filter);
    }

    public List<ParseMethodSupplier> getParseMethodSuppliers() {
        return parseMethodSuppliers;
    }

    /**
     * The list is stored by reference; reset later clears it in place, which also empties the list
     * the caller passed in.
     */
    public void setParseMethodSuppliers(List<ParseMethodSupplier> parseMethodSuppliers) {
        this.parseMethodSuppliers = parseMethodSuppliers;
    }

    public TaskExecutor getParseExecutor() {
        return parseExecutor;
    }

    public void setParseExecutor(TaskExecutor parseExecutor) {
        this.parseExecutor = parseExecutor;
    }

    public TaskExecutor getNotifyExecutor() {
        return notifyExecutor;
    }

    public void setNotifyExecutor(TaskExecutor notifyExecutor) {
        this.notifyExecutor = notifyExecutor;
    }

    public LocalMsgDispatcher getLocalMsgDispatcher() {
        return localMsgDispatcher;
    }

    public List<MsgConverter> getMsgConverters() {
        return msgConverters;
    }

    public void setMsgConverters(List<MsgConverter> msgConverters) {
        this.msgConverters = msgConverters;
    }

    public void setLocalMsgDispatcher(LocalMsgDispatcher localMsgDispatcher) {
        this.localMsgDispatcher = localMsgDispatcher;
    }

    public void setMsgPackConverter(Converter<byte[], String> msgPackConverter) {
        this.msgPackConverter = msgPackConverter;
    }

    public Converter<byte[], String> getMsgPackConverter() {
        return msgPackConverter;
    }

    public Converter.Factory getJsonConvert() {
        return jsonConvert;
    }

    public void setJsonConvert(Converter.Factory jsonConvert) {
        this.jsonConvert = jsonConvert;
    }

    public void setParseBody(ParseBody parseBody) {
        this.parseBody = parseBody;
    }

    public ParseBody getParseBody() {
        return parseBody;
    }

    /**
     * Clears the supplier list before dropping it, then empties the filters; executors,
     * converters, dispatcher and body extractor remain set.
     */
    public void reset() {
        if (parseMethodSuppliers != null) {
            parseMethodSuppliers.clear();
            parseMethodSuppliers = null;
        }
        if (filterSet != null) {
            filterSet.clear();
        }
    }

    /**
     * Collects settings for build; each setter returns this for chaining, and anything left null
     * stays unset except the two executors, which get defaults.
     */
    public static class Builder {
        /**
         * Public fields, so they can also be assigned directly instead of through the chaining
         * setters.
         */
        public List<ParseMethodSupplier> parseMethodSuppliers;
        public List<MsgConverter> msgConverters;
        public TaskExecutor parseExecutor;
        public TaskExecutor notifyExecutor;
        public LocalMsgDispatcher localMsgDispatcher;
        private Converter<byte[], String> msgPackConverter;
        private Converter.Factory jsonConvert;
        private ParseBody parseBody;

        public List<ParseMethodSupplier> getParseMethodSuppliers() {
            return parseMethodSuppliers;
        }

        public Builder setParseMethodSuppliers(List<ParseMethodSupplier> parseMethodSuppliers) {
            this.parseMethodSuppliers = parseMethodSuppliers;
            return this;
        }

        public List<MsgConverter> getMsgConverters() {
            return msgConverters;
        }

        public Builder setMsgConverters(List<MsgConverter> msgConverters) {
            this.msgConverters = msgConverters;
            return this;
        }

        public TaskExecutor getParseExecutor() {
            return parseExecutor;
        }

        public Builder setParseExecutor(TaskExecutor parseExecutor) {
            this.parseExecutor = parseExecutor;
            return this;
        }

        public TaskExecutor getNotifyExecutor() {
            return notifyExecutor;
        }

        public Builder setNotifyExecutor(TaskExecutor notifyExecutor) {
            this.notifyExecutor = notifyExecutor;
            return this;
        }

        public Builder setLocalMsgDispatcher(LocalMsgDispatcher localMsgDispatcher) {
            this.localMsgDispatcher = localMsgDispatcher;
            return this;
        }

        public Builder setMsgPackConverter(Converter<byte[], String> msgPackConverter) {
            this.msgPackConverter = msgPackConverter;
            return this;
        }

        public Builder setJsonConvert(Converter.Factory jsonConvert) {
            this.jsonConvert = jsonConvert;
            return this;
        }

        public Builder setParseBody(ParseBody parseBody) {
            this.parseBody = parseBody;
            return this;
        }

        /**
         * Each call makes a new config with an empty filter set.
         */
        public ParseConfig build() {
            ParseConfig config = new ParseConfig();
            // Without a notify executor, results are posted to the main looper; without a parse
            // executor, a new single-thread executor is made on every build.
            config.setNotifyExecutor(notifyExecutor != null ? notifyExecutor : ExecutorFactory.mainThread());
            config.setParseExecutor(parseExecutor != null ? parseExecutor : ExecutorFactory.newSingleThread());
            // Lists are handed over by reference, not copied, so the config and builder share
            // them.
            config.setParseMethodSuppliers(parseMethodSuppliers);
            config.setLocalMsgDispatcher(localMsgDispatcher);
            config.setMsgConverters(msgConverters);
            config.setMsgPackConverter(msgPackConverter);
            config.setJsonConvert(jsonConvert);
            config.setParseBody(parseBody);
            return config;
        }
    }

}
