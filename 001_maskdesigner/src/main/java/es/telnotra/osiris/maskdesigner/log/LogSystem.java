/*
 * Central logging point for the application. A single LogSystem instance is built while the class
 * loads and configured once from the log4j XML file. It sends each message to a log4j logger. For
 * info and above it also shows a modal dialog and passes the text and level to the status view, if
 * one is registered with setView. A shared static flag keeps configuration from running twice.
 */
package es.telnotra.osiris.maskdesigner.log;

import es.telnotra.osiris.maskdesigner.parameters.MaskDesignerParamStore;

import java.awt.Component;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.apache.log4j.lf5.LF5Appender;
import org.apache.log4j.xml.DOMConfigurator;

public class LogSystem {
  public enum LogLevel { DEBUG_LEVEL, INFO_LEVEL, WARN_LEVEL, ERROR_LEVEL, FATAL_LEVEL }
  /**
   * Must stay declared before log: its initializer runs first. The XML setup started by log calls
   * logger.info, which would find a null logger if the two were swapped.
   */
  public static final Logger logger  = createLogger();
  public static final LogSystem log = createLogSystem();


  /**
   * Optional; while null, messages go only to the dialog and the logger.
   */
  private LogClientView view;

  private static LogSystem createLogSystem() {

    // Runs during class loading, so instance is still null and a new object is made. The XML setup
    // then sets the shared flag.
    LogSystem retLog = getInstanceLogSystem();
    retLog.initializeLoggerXml(LogSystem.LOG_XML_FILE);
      
    return retLog;
  }
  public void setView(LogClientView view) {
    this.view = view;
  }

  private static Logger createLogger() {
    return Logger.getLogger(LogSystem.class);
  }

  private LF5Appender getLoggerWindow() {
    if (logger != null) {
      return (LF5Appender)logger.getAppender("MDLoggingWindow");
    }
    return null;
  }

  public static Logger getLogger() {
    return logger;
  }

  private static final String LOG_PROPERTIES_FILE = 
    MaskDesignerParamStore.logConfigurePropPath;
  private static final String LOG_XML_FILE        = 
    MaskDesignerParamStore.logConfigureXMLPath;

  // no initializers: the static field log, above, sets these while the class loads
  private static boolean initializedLogSystem;
  private static String configFileName;

  /**
   * The singleton instance of this class 
   */
  private static LogSystem instance;
    
    
  /** 
   * Private: the log system is had through getInstanceLogSystem.
   */
  private LogSystem() {}

  /**
   * Returns the singleton instance of the Log System, creating it if needed.
   * @return LogSystem
   */
  public static LogSystem getInstanceLogSystem() {
    if (instance == null) {
      instance = new LogSystem();
            
    }
    return instance;
  }


  /**************************************************
   * Configure the log handler
   ***************************************************/
  public void initializeLoggerProperties (String fileName) {
    // Once the class has loaded, the XML setup has already set this flag, so a call here
    // configures nothing.
    if (! initializedLogSystem) {

      Properties logProperties = new Properties ();
      try (FileInputStream in = new FileInputStream(fileName)) {
        // Stored before loading, so a failed file still leaves its name here while the flag stays
        // false.
        configFileName = fileName;

        logProperties.load(in);

        PropertyConfigurator.configure(logProperties);
        logger.info("Logging properties initialized.");
        initializedLogSystem = true;
      }
      catch (IOException exception) {
        // On an unreadable file nothing is configured and the flag stays unset, so a later call
        // can try again.
        logger.error("Unable to load logging property "+fileName);
      }
    }
  }

  public void initializeLoggerXml (String fileName) {
    if (! initializedLogSystem) {
      configFileName = fileName;
      DOMConfigurator.configure(fileName);
      logger.info("MaskDesigner logging system ready.");
      initializedLogSystem = true;
    }

  }

  private boolean interactive = true;
  public boolean isInteractive() {
    return interactive;
  }
  public void setInteractive(boolean interactive) {
    this.interactive = interactive;
  }
    
  public void debug(Object message, Component parentComponent) {
    // Written only in development copies; the component is unused and no dialog or view update
    // happens.
    if (MaskDesignerParamStore.isDevCopy) {
      logger.debug(message);
    }
  }
  public void warn(Object message, Component parentComponent) {
    // showMessageDialog is modal, so the log entry and status update come only after the user
    // closes it; setInteractive(false) skips the dialog.
    if (isInteractive()) {
      JOptionPane.showMessageDialog(parentComponent,
                                    message,
                                    "Warning",
                                    JOptionPane.WARNING_MESSAGE);
    }
    logger.warn(message);
    if (view!=null) {
      view.setStatusMsg((String) message, LogLevel.WARN_LEVEL);
    }
  }
  public void error(Object message, Component parentComponent) {
    if (isInteractive()) {
      JOptionPane.showMessageDialog(parentComponent,
                                    message,
                                    "Error",
                                    JOptionPane.ERROR_MESSAGE);
    }
    logger.error(message);
    if (view!=null) {
      view.setStatusMsg((String) message, LogLevel.ERROR_LEVEL );
    }
  }
  public void fatal(Object message, Component parentComponent) {
    // Unlike the other levels, ignores the interactive setting and always shows the dialog.
    JOptionPane.showMessageDialog(parentComponent,
                                  message,
                                  "Fatal!!",
                                  JOptionPane.ERROR_MESSAGE);
    logger.fatal(message);
    if (view!=null) {
      view.setStatusMsg((String) message, LogLevel.FATAL_LEVEL);
    }
  }
  public void info(Object message, Component parentComponent) {
    if (isInteractive()) {
      JOptionPane.showMessageDialog(parentComponent,
                                    message,
                                    "Info",
                                    JOptionPane.INFORMATION_MESSAGE);
    }
    logger.info(message);
    if (view!=null) {
      view.setStatusMsg((String) message, LogLevel.INFO_LEVEL);
    }

  }
}
