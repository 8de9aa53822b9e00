/*
 * An OkHttp interceptor that gzip-compresses outgoing request bodies. Requests with no body, or
 * that already carry a Content-Encoding header, pass through unchanged. All others are rebuilt
 * with Content-Encoding: gzip and a wrapping body that compresses while it streams, so the server
 * must accept gzip-encoded request bodies.
 */
package com.jalsatec.alarm.utils;

import java.io.IOException;

import logging.Logger;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.BufferedSink;
import okio.GzipSink;
import okio.Okio;

public class GzipRequestInterceptor implements Interceptor {
	@Override
	public Response intercept(Chain chain) throws IOException {
		Request originalRequest = chain.request();
		Logger.debug("GzipRequestInterceptor", "header=" + originalRequest.headers().toString());
		// The header check keeps an already-encoded body from being compressed twice.
		if (originalRequest.body() == null || originalRequest.header("Content-Encoding") != null) {
			return chain.proceed(originalRequest);
		}
		Request compressedRequest = originalRequest.newBuilder().header("Content-Encoding", "gzip")
				.method(originalRequest.method(), gzipBody(originalRequest.body())).build();
		Logger.debug("GzipRequestInterceptor", "new header=" + compressedRequest.headers().toString());
		return chain.proceed(compressedRequest);
	}

	private RequestBody gzipBody(final RequestBody body) {
		return new RequestBody() {
			@Override
			public MediaType contentType() {
				Logger.debug("GzipRequestInterceptor", "contentType=" + body.contentType());
				return body.contentType();
			}

			@Override
			public long contentLength() {
				// -1 marks the length as unknown, because the compressed size exists only after
				// writing; OkHttp then sends the body chunked.
				return -1;
			}

			@Override
			public void writeTo(BufferedSink sink) throws IOException {
				Logger.debug("GzipRequestInterceptor", "writeTo");
				BufferedSink gzipSink = Okio.buffer(new GzipSink(sink));
				body.writeTo(gzipSink);
				// Closing the gzip sink writes the gzip trailer and also closes the sink passed
				// in.
				gzipSink.close();
			}
		};
	}
}
