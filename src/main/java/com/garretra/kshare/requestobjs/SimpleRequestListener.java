/*
 * Implements every RequestObj.RequestListener callback as a no-op, so callers subclass it and
 * override only the callbacks they need, as the anonymous listeners in this package do.
 */
package com.garretra.kshare.requestobjs;

public class SimpleRequestListener implements RequestObj.RequestListener {

	@Override
	public void onRequestStarted(RequestObj request) {

	}

	@Override
	public void onRequesting(RequestObj request) {

	}

	@Override
	public void onRequestFinished(RequestObj request) {

	}

	@Override
	public void onRequestFailed(RequestObj request) {

	}

	@Override
	public void onRequestCancel(RequestObj request) {

	}

}
