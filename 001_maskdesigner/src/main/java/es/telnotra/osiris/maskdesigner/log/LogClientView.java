package es.telnotra.osiris.maskdesigner.log;

/*
  This interface is implemented by the real View in order to
  get information from the LogSystem
*/

public interface LogClientView {
  /**
   * Called after the message is logged; debug messages never reach it.
   */
  public void setStatusMsg(String statusMsg, LogSystem.LogLevel level);
}
