/*
 * Holds a finished HTTP result: status code, body text, multi-valued headers, reason and content
 * type. Chained Builder setters fill these, and the public constructor copies them into final
 * fields.
 */
package com.xiaomi.account.http;

import java.util.List;
import java.util.Map;

public class Response2 {

	public final int code;
	public final String body;
	public final Map<String, List<String>> headers;
	public final String reason;
	public final String contentType;

	public Response2(Builder builder) {
		code = builder.code;
		body = builder.body;
		headers = builder.headers;
		reason = builder.reason;
		contentType = builder.contentType;
	}
	
	@Override
	public String toString() {
		// Only code and body are printed. For example, code 200 with body "ok" gives {code:200,
		// body:ok}; headers, reason and content type are left out.
		StringBuilder builder = new StringBuilder();
		builder.append("{");
		builder.append("code:" + code + ", ");
		builder.append("body:" + body);
		builder.append("}");
		return builder.toString();
	}
	
	public static class Builder {
		/**
		 * Fields never set keep their defaults: code 0 and null for the rest.
		 */
		int code;
		String body;
		Map<String, List<String>> headers;
		String reason;
		String contentType;
		
		public Builder setHeaders(Map<String, List<String>> headers) {
			this.headers = headers;
			return this;
		}
		
		public Builder setBody(String body) {
			this.body = body;
			return this;
		}
		
		public Builder setCode(int code) {
			this.code = code;
			return this;
		}
		
		public Builder setReason(String reason) {
			this.reason = reason;
			return this;
		}
		
		public Builder setContentType(String contentType) {
			this.contentType = contentType;
			return this;
		}

		public Response2 build() {
			return new Response2(this);
		}
	}
}
