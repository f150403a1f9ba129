package com.ixrolio.connectfourplus.callbacks;

/**
 * Callback listener for returning an integer
 */
public interface IntListener {
	public void onIndexSelected(int index);
}
