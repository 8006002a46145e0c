/*
 * Holds the runtime settings read from conf/requisite.xml: the rule directory and global-rule
 * strings, validators keyed by id, and the message, error-log and validation-log plugins.
 * Validators and plugins are created by class name through ClassLoaderUtil when their setter is
 * called, so a bad class fails while the file loads, as a RequisiteException. Each validator is
 * constructed with whatever message plugin is set at that moment, so the message plugin has to be
 * set first or validators receive null.
 */
package requisite.core;

import java.util.LinkedHashMap;
import java.util.Map;

import requisite.exception.RequisiteException;
import requisite.log.LogIF;
import requisite.message.MessageIF;
import requisite.util.ClassLoaderUtil;
import requisite.validator.ValidatorIF;

/**
 * Requisite 런타임 설정.
 * <code>conf/requisite.xml</code> 에서 읽은 설정을 메모리에 올린다.
 * validator 및 plugin 들은 설정이 읽히는 시점에 class loader 를 통해 생성함
 * @see Requisite
 */

public class RequisiteConfig {
    /**
     * Insertion-ordered; adding a second validator with the same id replaces the first, and
     * getValidator returns null for an id never added.
     */
    private final Map validators = new LinkedHashMap();
    private MessageIF messagePlugin;
    private LogIF errLogger;
    private LogIF validationLogger;
    private String ruleDirectory;
    private String gRule;

    public String getRuleDirectory() {
        return ruleDirectory;
    }

    protected void setRuleDirectory(String ruleDirectory) {
        this.ruleDirectory = ruleDirectory;
    }

    public String getGRule() {
        return gRule;
    }

    protected void setGRule(String rule) {
        gRule = rule;
    }

    public ValidatorIF getValidator(String id) {
        return (ValidatorIF) validators.get(id);
    }

    /**
     * The class named by cname needs a constructor taking (String, Map, MessageIF); any reflection
     * or constructor failure is rethrown as RequisiteException with the cause attached.
     */
    protected void addValidator(String id, String cname, Map option) throws RequisiteException {
        // validator 생성자 (String id, Map option, MessageIF messagePlugin)
        Class[] classParam = { String.class, Map.class, MessageIF.class };
        Object[] params = { id, option, messagePlugin };
        try {
            ValidatorIF validator = (ValidatorIF) ClassLoaderUtil.getInstance(cname, classParam, params);
            validators.put(id, validator);
        } catch (Exception e) {
            throw new RequisiteException(new StringBuffer("validator cann't instantiate : ").append(e.getMessage())
                            .toString(), e);
        }
    }

    public MessageIF getMessagePlugin() {
        return messagePlugin;
    }

    /**
     * Replaces the current plugin and then hands it the option map; validators added before this
     * call were constructed with the previous value.
     */
    protected void setMessagePlugin(String cname, Map config) throws RequisiteException {
        try {
            messagePlugin = (MessageIF) ClassLoaderUtil.getInstance(cname);
            messagePlugin.initialize(config);
        } catch (Exception e) {
            throw new RequisiteException(new StringBuffer("message plugin cann't instantiate : ").append(
                            e.getMessage()).toString(), e);
        }
    }

    public LogIF getErrLogger() {
        return errLogger;
    }

    public void setErrLogger(String cname, Map config) throws RequisiteException {
        try {
            errLogger = (LogIF) ClassLoaderUtil.getInstance(cname);
            errLogger.initialize(config);
        } catch (Exception e) {
            throw new RequisiteException(new StringBuffer("error logger plugin cann't instantiate : ").append(
                            e.getMessage()).toString(), e);
        }
    }

    public LogIF getValidationLogger() {
        return validationLogger;
    }

    public void setValidationLogger(String cname, Map config) throws RequisiteException {
        try {
            validationLogger = (LogIF) ClassLoaderUtil.getInstance(cname);
            validationLogger.initialize(config);
        } catch (Exception e) {
            throw new RequisiteException(new StringBuffer("validation logger cann't instantiate : ").append(
                            e.getMessage()).toString(), e);
        }
    }
}
