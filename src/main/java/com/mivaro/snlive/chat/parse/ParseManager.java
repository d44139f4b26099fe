/*
 * Message pipeline: strings queued by put are taken one at a time by a background loop and passed
 * to parse, which tokenizes the JSON, splits arrays into one item per object, extracts body and
 * type, applies filters and type converters, then hands each item to the parse method found for
 * its type. Parse methods report through notifyResult, which calls the registered callbacks
 * directly or submits them to the notify executor. The type maps are filled from the config at
 * construction and cleared by release.
 */
package com.mivaro.snlive.chat.parse;

import android.text.TextUtils;

import com.mivaro.snlive.chat.LocalMsgDispatcher;
import com.mivaro.snlive.chat.config.LogConfig;
import com.mivaro.snlive.chat.converter.Converter;
import com.mivaro.snlive.logging.ObservableLogger;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ParseManager {
    private final static String TAG = ParseManager.class.getSimpleName();
    private ParseConfig config;
    private Map<String, MsgConverter> msgConverterMap = new HashMap<>();
    private Map<String, ParseMethodSupplier> typeAndSupplierMap = new HashMap<>();
    private Map<String, ParseMethod> typeAndParseMap = new HashMap<>();

    private final Set<MsgCallBack> msgCallBacks = new HashSet<>();
    private boolean isRelease;

    private ParseLogger parseLogger;
    private final Converter.Factory msgJsonConverterFactory;

    private ParseReceipt parseReceipt;

    /**
     * With logging enabled, a null config fails at once; the dispatcher, converters and suppliers
     * are registered before the worker loop starts.
     */
    public ParseManager(ParseConfig parseConfig) {
        if (LogConfig.logEnabled) {
            if (parseConfig == null) {
                throw new NullPointerException("parseConfig 不能为null");
            }
        }
        this.config = parseConfig;
        if (config != null) {
            addLocalMsgDispatcher(config);
            registerConverters(config);
            registerSuppliers(config);
        }
        msgJsonConverterFactory = config.getJsonConvert();
        parseBody = config.getParseBody();
        if (parseBody == null) {
            parseBody = new RawParseBody();
        }
        // A single worker thread drains msgQueue, so queued messages are parsed in arrival order
        // and one at a time.
        mPoolParseService = Executors.newSingleThreadExecutor();
        mPoolParseService.execute(new Runnable() {
            @Override
            public void run() {
                while (!isCancel.get()) {
                    try {
                        // take blocks until a message arrives; release sets isCancel and then
                        // interrupts this wait through shutdownNow, so after the catch the loop
                        // condition fails and the thread ends.
                        String msg = msgQueue.take();
                        // Empty strings are dropped; each message gets a fresh item holding only
                        // rawString, so its type comes from parsing.
                        if(!TextUtils.isEmpty(msg)){
                            ParseItem item = new ParseItem();
                            item.rawString = msg;
                            parse(item);
                        }

                    } catch (InterruptedException e) {
                        log("阻塞并等待数据");
                    }
                }
            }
        });
    }

    private ObservableLogger msgLogger;

    public void setMsgLogger(ObservableLogger msgLogger) {
        this.msgLogger = msgLogger;
    }

    private List<Integer> computeList = null;

    private final ExecutorService mPoolParseService;

    /**
     * Created in the instance initializer below, which runs before the constructor body, so it
     * already exists when the worker starts taking from it.
     */
    private LinkedBlockingQueue<String> msgQueue;

    private AtomicBoolean isCancel = new AtomicBoolean(false);

    /**
     * The queue uses its default capacity, so put does not wait for space in practice; the logged
     * size counts messages not yet taken.
     */
    public void put(String msg) {
        try {
            msgQueue.put(msg);
            log("消息数量：" + msgQueue.size());
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }


    {
        msgQueue = new LinkedBlockingQueue<>();
    }

    private void log(String msg) {
        if (msgLogger != null) {
            msgLogger.log(getClass().getSimpleName(), msg);
        }
    }


    public void setParseLogger(ParseLogger parseLogger) {
        this.parseLogger = parseLogger;
    }


    /**
     * Links the dispatcher back to this manager and keeps it so release can cancel it.
     */
    private void addLocalMsgDispatcher(ParseConfig config) {
        if (config.localMsgDispatcher != null) {
            config.localMsgDispatcher.setParseManager(this);
            this.localMsgDispatcher = (config.localMsgDispatcher);
        }
    }


    /**
     * Keyed by source type, so a later converter for the same type replaces an earlier one.
     */
    private void registerConverters(ParseConfig config) {
        if (config == null) return;
        if (config.getMsgConverters() != null) {
            for (MsgConverter msgConverter : config.getMsgConverters()) {
                msgConverterMap.put(msgConverter.getSrcType(), msgConverter);
            }
        }
    }

    /**
     * With no suppliers, every type falls back to one RawParse whose model is the raw string.
     */
    private void registerSuppliers(ParseConfig config) {
        List<ParseMethodSupplier> supplierList = config.getParseMethodSuppliers();
        if (supplierList != null && supplierList.size() > 0) {
            for (ParseMethodSupplier supplier : supplierList) {
                registerParseMethodSupplier(supplier);
            }
        } else {
            rawParseMethod = new RawParse();
        }
    }

    private void registerParseMethodSupplier(ParseMethodSupplier supplier) {
        List<String> types = supplier.getParseTypes();
        // A type listed by several suppliers maps to the last one registered.
        for (String type : types) {
            typeAndSupplierMap.put(type, supplier);
        }
    }

    private ParseMethod rawParseMethod;

    /**
     * Parse methods are made lazily: the first message of a type asks its supplier for a method
     * and caches that one instance under every type the supplier lists. For example, a supplier
     * listing a and b is asked once, on a message of type b, and the next message of type a reuses
     * that method. A type with no supplier returns null and the item is skipped.
     */
    ParseMethod findParseMethodByType(String type) {
        final ParseMethod parseMethod;
        /**
         * 没有单独的解析Supplier就直接从原始数据里面拿
         */
        if (typeAndSupplierMap.size() == 0) {
            parseMethod = rawParseMethod;
        } else {
            ParseMethod method = typeAndParseMap.get(type);
            if (method == null) {
                ParseMethodSupplier methodSupplier = typeAndSupplierMap.get(type);
                if (methodSupplier == null) {
                    parseMethod = null;
                } else {
                    method = methodSupplier.createParseMethod();
                    List<String> types = methodSupplier.getParseTypes();
                    for (String type1 : types) {
                        typeAndParseMap.put(type1, method);
                    }
                    parseMethod = method;
                }
            } else {
                parseMethod = method;
            }
        }
        return parseMethod;
    }

    private ParseBody parseBody;

    /**
     * A null jsonObject means the item is used as it stands. The body extractor may return null to
     * drop the message; a JSONObject body supplies the type and its text becomes both rawString
     * and rawObject, while any other body becomes rawObject with the type unchanged.
     */
    void parseNow(ParseItem parseItem, JSONObject jsonObject) throws JSONException {
        if (parseItem == null || parseBody == null) return;
        if (jsonObject != null) {
            parseItem.rawString = jsonObject.toString();
            Object body = parseBody.parseBody(jsonObject, parseReceipt);
            if (body == null) return;
            if (body instanceof JSONObject) {
                String type = parseBody.parseType((JSONObject) body);
                parseItem.rawString = body.toString();
                // An empty or missing type is stored as unknown, so filters and converters see a
                // non-empty type on this path.
                parseItem.type = TextUtils.isEmpty(type) ? "unknown" : type;
                body = parseItem.rawString;
            }
            parseItem.rawObject = body;
        }
        if (filterMsg(parseItem.type)) {
            log("filterMsg:" + parseItem.type);
        } else {//消息没有被过滤
            // Conversion runs before lookup, so a converter that changes the type also changes
            // which parse method is chosen.
            parseItem = convert(parseItem.type, parseItem);//消息转换
            final ParseMethod parseMethod = findParseMethodByType(parseItem.type);
            if (parseMethod != null) {
                // Set on every call so a method newly created by a supplier can report results.
                parseMethod.setParseManager(this);
                parseMethod.parse(parseItem);
            }
        }
    }

    private LocalMsgDispatcher localMsgDispatcher;

    private boolean filterMsg(String type) {
        Set<ParseFilter> filters = config.getFilters();
        if (filters != null) {
            Iterator<ParseFilter> iterator = filters.iterator();
            while (iterator.hasNext()) {
                ParseFilter parseFilter = iterator.next();
                if (parseFilter.filter(type)) return true;
            }
        }
        return false;
    }

    private ParseItem convert(String type, ParseItem parseItem) {
        if (msgConverterMap != null) {
            MsgConverter converter = msgConverterMap.get(type);
            if (converter != null) {
                parseItem = converter.convert(parseItem);
            }
        }
        return parseItem;
    }


    /**
     * 解析消息，支持消息类型转换
     */
    public void parse(ParseItem parseItem) {
        // After release nothing is parsed until reset; an empty raw string skips tokenizing and
        // the item is parsed as given.
        if (!isRelease) {
            if (parseItem == null) return;
            try {
                if (TextUtils.isEmpty(parseItem.rawString)) {
                    parseNow(parseItem, null);
                } else {
                    //完成从String到JSON的一次解析变化
                    Object object = new JSONTokener(parseItem.rawString).nextValue();
                    // Top-level text that is neither an object nor an array, such as a bare
                    // number, is ignored.
                    if (object instanceof JSONObject) {
                        parseNow(parseItem, (JSONObject) object);
                    } else if (object instanceof JSONArray) {
                        JSONArray jsonArray = (JSONArray) object;
                        for (int i = 0; i < jsonArray.length(); i++) {
                            //选择在循环以内做初始化
                            parseItem = new ParseItem();
                            // Each element gets its own item; an element that is not an object
                            // throws, and the catch below swallows it along with the rest of the
                            // array.
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            parseItem.rawString = jsonObject.toString();
                            this.parseNow(parseItem, jsonObject);
                        }
                    }
                }
            } catch (Exception ignored) {

            }
        }
    }


    /**
     * json数据单独使用此种方式解析
     */
    public <T> T parseJsonData(String json, Class<T> cls) {
        // Returns null when no JSON converter factory is configured; otherwise the factory's
        // converter for the class decodes the text.
        return msgJsonConverterFactory == null ? null : (T) msgJsonConverterFactory.stringConverter(cls).convert(json);
    }

    public void addMsgCallback(MsgCallBack msgCallBack) {
        if (msgCallBack != null) {
            msgCallBacks.add(msgCallBack);
        }
    }

    public void removeMsgCallback(MsgCallBack msgCallBack) {
        if (msgCallBack != null) {
            msgCallBacks.remove(msgCallBack);
        }
    }

    public void removeAllMsgCallbacks() {
        msgCallBacks.clear();
    }

    /**
     * Ignored after release. For main-thread delivery, the manager's own callback set goes to a
     * MainThreadTask on the notify executor; otherwise each callback runs right away on the thread
     * that parsed.
     */
    void notifyResult(final Result result, boolean isCallMainThread) {
        if (!isRelease) {
            if (isCallMainThread) {
                config.getNotifyExecutor().submit(new MainThreadTask(msgCallBacks, result));//转到主线程
            } else {
                for (MsgCallBack msgCallBack : msgCallBacks) {
                    msgCallBack.getMsg(result);
                }
            }
        }
    }


    /**
     * Delivers one result to the set it holds, which is the manager's live set, so callbacks added
     * or removed before it runs are seen.
     */
    public static class MainThreadTask implements Runnable {
        private final Set<MsgCallBack> msgCallBacks;
        private final Result result;

        public MainThreadTask(Set<MsgCallBack> msgCallBacks, Result result) {
            this.msgCallBacks = msgCallBacks;
            this.result = result;
        }

        @Override
        public void run() {
            if (msgCallBacks == null || msgCallBacks.isEmpty()) return;
            for (MsgCallBack msgCallBack : msgCallBacks) {
                if (msgCallBack != null && result != null) {
                    msgCallBack.getMsg(result);
                }
            }
        }
    }

    /**
     * Blocks further parsing, drops queued messages, flags the worker to stop before interrupting
     * it, then clears the config, lookup maps, dispatcher and callbacks; an exception part-way is
     * printed and skips the remaining steps.
     */
    public void release() {
        try {
            isRelease = true;
            msgQueue.clear();
            isCancel.set(true);
            if(config != null){
                config.reset();
                config = null;
            }

            parseLogger = null;
            typeAndSupplierMap.clear();
            msgConverterMap.clear();
            typeAndParseMap.clear();
            if (localMsgDispatcher != null) {
                localMsgDispatcher.cancel();
            }
            msgCallBacks.clear();
            mPoolParseService.shutdownNow();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void reset() {
        // Only enables parse and notifyResult again; the worker thread, config and maps cleared by
        // release are not restored.
        this.isRelease = false;
    }

    public void setParseReceipt(ParseReceipt parseReceipt) {
        this.parseReceipt = parseReceipt;
    }


    /**
     * Drops the callbacks only; the worker keeps running until release.
     */
    public void onDestroy() {
        removeAllMsgCallbacks();
    }
}
