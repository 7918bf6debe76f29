package com.eltetix.aster.net;

/**
 * Ref<T> provides a mutable container for a value of type T, so that
 * the value can be passed and updated by reference.
 */
public class Ref<T> {
  /**
   * Holds one value that callees can replace through valIs.
   */
  public Ref(T val) {
    val_ = val;
  }

  public T val() {
    return val_;
  }

  public void valIs(T val) {
    val_ = val;
  }
  
  /**
   * May be null; nothing checks it.
   */
  private T val_;
}
