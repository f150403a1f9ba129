package com.ixrolio.connectfourplus.callbacks;

public interface ActionListener {
	//called to perform an action
	public void onConfirm();
}
