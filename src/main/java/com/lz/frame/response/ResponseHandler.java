/*
 * Turns loopj's asynchronous JSON HTTP callbacks into three hooks that subclasses override. Failed
 * requests or unparsable responses go to onRequestError. A parsed JSON body goes to
 * onResponseSuccess or onResponseError, depending on HttpUtil.isResponseSuccess. All three hooks
 * do nothing by default.
 */
package com.lz.frame.response;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.lz.frame.util.HttpUtil;

import org.apache.http.Header;
import org.json.JSONObject;

public class ResponseHandler extends JsonHttpResponseHandler {

	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		if (HttpUtil.isResponseSuccess(response)) {
			onResponseSuccess(response);
		} else {
			onResponseError(response);
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers,
			String responseString, Throwable throwable) {
		onRequestError();
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable,
			JSONObject errorResponse) {
		onRequestError();
	}
	
	public void onRequestError(){
		
	}
	
	public void onResponseSuccess(JSONObject response){
		
	}
	
	public void onResponseError(JSONObject response){
		
	}

}
