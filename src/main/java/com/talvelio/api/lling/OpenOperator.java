/*
 * Contract for starting an open over a key list with an operator type, reporting through
 * OpenStateListener.
 */
package com.talvelio.api.lling;

import com.ralrelia.sdk.key.LLingKey;

import java.util.List;

/**
 * 开门操作器
 */
public interface OpenOperator {

	void open(List<LLingKey> keys, int operatorType, OpenStateListener listener);
}
