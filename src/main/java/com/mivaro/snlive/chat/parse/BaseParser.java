/*
 * Base for per-type parsers: it sets the item's model, either as given or by parsing its raw
 * object, wraps it in a Result and hands valid results to the ParseManager set on it. Subclasses
 * supply the raw-string parsing and may override how results are built and which thread delivers
 * them.
 */
package com.mivaro.snlive.chat.parse;

public abstract class BaseParser<M> implements ParseMethod<M> {
    protected ParseManager parseManager;
    private EmptyResult<M> emptyResult = new EmptyResult<>();

    @Override
    public void parse(ParseItem<M> item) {
        // Without a manager there is nowhere to send results, so the item is skipped.
        if (parseManager == null || item == null) return;
        try {
            M model = item.model;
            if (model != null) {//数据类型更改
                handleDataResult(item, model);
            } else {//需要原始解析
                Object rawObject = item.rawObject;
                // A String raw object goes through parseRawString; any other raw object, including
                // null, is cast to M as is.
                M m = (M) (rawObject instanceof String ? parseRawString((String) rawObject) : rawObject);
                handleDataResult(item, m);
            }
        } catch (Exception e) {
            // Parse failures are printed and the item is dropped without a result.
            e.printStackTrace();
        }
    }

    private void handleDataResult(ParseItem item, M model) {
        item.model = model;
        Result result = parseResult(item);
        if (result != null && result.isValid()) {
            parseManager.notifyResult(result, isMainThreadCallback());
        }
    }


    @Override
    public void setParseManager(ParseManager parseManager) {
        this.parseManager = parseManager;
    }

    protected Result parseResult(ParseItem<M> item) {
        Result<M> result = new Result<>(item.type, item.model);
        result.setLocal(item.isLocal);
        result.setRawString(item.rawString);
        return result;
    }

    protected Result<M> emptyResult() {
        return emptyResult;
    }

    protected abstract M parseRawString(String raw);

    protected Boolean isMainThreadCallback() {
        return true;
    }
}
