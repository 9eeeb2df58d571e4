/*
 * Single-method callback interface; onFinish takes no arguments and returns nothing.
 */
package cn.at.ma.app;

interface FinishListener {
  void onFinish();
}
