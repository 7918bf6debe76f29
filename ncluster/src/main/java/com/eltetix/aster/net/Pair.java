package com.eltetix.aster.net;

/**
 * Pair holds two values that can each be read and replaced, so one pair can be kept and
 * updated in place.
 */
public class Pair<A, B> {
  public Pair(A first, B second) {
    first_ = first;
    second_ = second;
  }

  public A first() { return first_; }
  public B second() { return second_; }
  public void firstIs(A first) { first_ = first; }
  public void secondIs(B second) { second_ = second; }

  private A first_;
  private B second_;
}
