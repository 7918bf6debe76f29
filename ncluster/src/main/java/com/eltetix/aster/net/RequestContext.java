package com.eltetix.aster.net;

import java.util.Random;

/**
 * RequestContext captures identifying information about a "request context":
 * a network request together with its effects on the rest of the system:
 * other nodes sending out requests as part of processing the first one.
 */
public class RequestContext {

  public static class Id {  // unique identifier in 64 bits
    /**
     * This takes an Id, so it applies only when the argument's static type is Id; equals(Object)
     * and hash-based collections still compare by identity.
     */
    public boolean equals(Id rhs) { return value_.equals(rhs.value_); }

    public Id(long value) {
      // Asserts run only when enabled, so unchecked ids below the minimum are possible.
      assert value >= MinimumIdValue;
      value_ = value;
    }

    public long value64() {
      return value_;
    }

    @Override
    public String toString() {
      return value_.toString();
    }

    public static Id fromValue64(long value) {
      assert value >= MinimumIdValue;
      return new Id(value);
    }

    private final Long value_;
  }

  // Creates and assigns a new RequestContext::Id to a new root context.
  public static Id newRootContext() {
    return new Id(newRequestContextIdValue());
  }

  // Creates a new affected context.
  public static Id newAffectedContext(Id affectingContext) {
    return new Id(newRequestContextIdValue());
  }

  public static void contextIsAffectedByContext(Id affectedContext,
                                                Id affectingContext) {
    if (affectedContext.equals(affectingContext)) {
      return;
    }
  }

  // Checks range.
  public static boolean isValidId(long rcid) {
    return (rcid >= MinimumIdValue);
  }

  // Generates a random valid id value.
  private static long newRequestContextIdValue() {
    Random generator = new Random();
    // The result is at least 1,000,000, since nextDouble lies in [0, 1) and scales the span above
    // the minimum.
    return (MinimumIdValue +
            (long) (generator.nextDouble() * (Long.MAX_VALUE - MinimumIdValue)));
  }

  /**
   * 1000 * 1000 is 1,000,000, which fits in an int before widening.
   */
  private static final long MinimumIdValue = 1000 * 1000;
}
