/*
 * Receives the JSON reply strings that request handlers send back.
 */
package com.obtarix.qinghuai.player;

public interface IntergrationInterface {

	public void CallBack(String string);
}
