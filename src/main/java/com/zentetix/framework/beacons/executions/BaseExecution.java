package com.zentetix.framework.beacons.executions;

import com.zentetix.framework.beacons.Executor;

/**
 * A base class of all the beacon's actions.
 *
 */
public abstract class BaseExecution {

  /**
   * Supplies the target, alert text, ids and context that subclasses read.
   */
  protected Executor executor;

  public BaseExecution(Executor executor) {
    this.executor = executor;
  }

  /**
   * Execute the action.
   */
  public void execute() {}

}
