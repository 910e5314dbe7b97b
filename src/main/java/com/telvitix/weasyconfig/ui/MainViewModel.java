/*
 * Keeps received Bluetooth results as one map, in LiveData, from command key to reply text, so
 * observers are notified on each add, remove or clear.
 */
package com.telvitix.weasyconfig.ui;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.HashMap;

public class MainViewModel extends ViewModel {

  // 使用LiveData
  // LiveData和继承的MutableLiveData都是属于泛型,所有数据类型都支持

  private MutableLiveData<HashMap<String, String>> dataHash =
      new MutableLiveData<HashMap<String, String>>();

  public MainViewModel() {
    dataHash.setValue(new HashMap<String, String>());
  }

  // 加入蓝牙接收结果数据 (key-value)
  public void addBTReceivedData(String key, String value) {
    // The same map is changed in place and set again to notify observers; setValue must run on the
    // main thread.
    HashMap<String, String> map = dataHash.getValue();
    map.put(key, value); // 添加到map中
    dataHash.setValue(map); // 设置value
  }

  // 移除之前接收过的蓝牙结果数据
  public void removeBTResultData(String key) {
    HashMap<String, String> map = dataHash.getValue();
    map.remove(key);
    dataHash.setValue(map);
  }

  // 判断是否已收到该命令的结果数据
  public boolean isDataReceived(String key) {
    HashMap<String, String> map = dataHash.getValue();
    // A key stored with a null value counts as not received.
    return map.get(key) != null;
  }

  // 清空所有的蓝牙数据
  public void clearBTData() {
    // The map is replaced, not emptied, so a map an observer already holds keeps its entries.
    dataHash.setValue(new HashMap<String, String>());
  }

  public LiveData<HashMap<String, String>> getDataHash() {
    return dataHash;
  }
}
