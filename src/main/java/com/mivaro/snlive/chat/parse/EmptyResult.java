/*
 * Result with neither type nor model, shared by a BaseParser as its placeholder result.
 */
package com.mivaro.snlive.chat.parse;

public class EmptyResult<T> extends Result<T> {
    public EmptyResult() {
        super(null, null);
    }
}
