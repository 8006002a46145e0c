package requisite.core;

import java.io.File;
import java.io.IOException;
import java.util.Observable;
import java.util.Observer;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

import requisite.RequisiteHome;
import requisite.exception.RequisiteException;
import requisite.exception.RequisiteRuntimeException;
import requisite.log.LogIF;
import requisite.log.impl.SystemErrorLogger;
import requisite.log.impl.SystemOutLogger;
import requisite.message.MessageIF;
import requisite.validator.ValidatorIF;

/**Requisite 전반에 필요한 기능을 제공함.
 *
 */

public class Requisite extends Observable implements Observer {
    /**
     * Static initializers run in text order, so the instance must exist before the static block
     * calls refresh.
     */
    private static Requisite instance = new Requisite();
    private static RequisiteConfig config;

    static {
        try {
            instance.refresh();
        } catch (RequisiteException e) {
            // A failed first load is only printed. The class still initializes with config left
            // null, and getValidator and getMessagePlugin then throw RequisiteRuntimeException.
            e.printStackTrace();
        }
    }

    private Requisite() {
    }

    public static Requisite getInstance() {
        return instance;
    }

    /**
     * requisite.xml 에 설정된 내용을 다시 읽어온다. 즉, requisite.xml 의 내용을
     * 변경하더라도 재시작을 요구하지 않으며, validator plugin,logger plugin 들도 변경 된 내용이 적용되어
     * 재시작을 하지 않아도 된다.
     * @return 결과 메세지
     * @throws RequisiteException requisite.xml 을 읽지 못한 경우
     */
    public synchronized String refresh() throws RequisiteException {
        try {
            RequisiteSaxHandler handler = new RequisiteSaxHandler();
            SAXParserFactory factory = SAXParserFactory.newInstance();
            // Validation is against the file's DTD. The handler rethrows errors, so a violation
            // aborts the load instead of being ignored.
            factory.setValidating(true);
            factory.setNamespaceAware(false);
            SAXParser saxParser = factory.newSAXParser();
            // Resolves to home + "/conf/requisite.xml". With a null home, java.io.File uses the
            // child alone, giving the absolute path "/conf/requisite.xml".
            saxParser.parse(new File(RequisiteHome.getHome(), "/conf/requisite.xml"), handler);
            // Config is replaced only after a complete parse, so a failed refresh keeps the
            // previous configuration.
            config = handler.getConfig();
            System.out.println("Requsite : Loading configuration... ");

            StringBuffer sb = new StringBuffer("[SUCCESS] Refresh requisite.xml from Requisite\r\n");
            // Without setChanged, notifyObservers does nothing.
            setChanged();
            notifyObservers(sb);
            return sb.toString();
        } catch (ParserConfigurationException e) {
            throw new RequisiteException(e.getMessage(), e);
        } catch (SAXParseException e) {
            throw new RequisiteException(new StringBuffer().append(e.getMessage()).append("\n").append(
                            e.getSystemId()).append(", ").append(e.getLineNumber()).append(" line, ").append(
                            e.getColumnNumber()).append(" column").toString(), e);
        } catch (SAXException e) {
            throw new RequisiteException(e.getMessage(), e);
        } catch (IOException e) {
            throw new RequisiteException(e.getMessage(), e);
        }
    }

    /**
     * id 에 대응되는 {@link ValidatorIF} 를 반환한다.
     * @param id validator id
     * @return validator
     */
    public static ValidatorIF getValidator(String id) {
        if (config == null) {
            throw new RequisiteRuntimeException(new StringBuffer().append(
                            "requisite config was not initialized! can't get validator for ").append(id).toString());
        }
        return config.getValidator(id);
    }

    /**
     * config 에 있는 messagePlugin 을 반환한다.
     * @return message plugin
     */
    public static MessageIF getMessagePlugin() {
        if (config == null) {
            throw new RequisiteRuntimeException("requisite config was not initialized! can't get message plugin");
        }
        return config.getMessagePlugin();
    }

    /**
     * Validation 실패 시 출력하는 logger 를 반환한다.
     * @return validation logger
     */
    public static LogIF getValidationLogger() {
        // Without a config or a configured logger, a new standard-output logger is created on
        // every call.
        if (config == null) {
            return new SystemOutLogger();
        }
        LogIF logger = config.getValidationLogger();
        return (logger == null ? new SystemOutLogger() : logger);
    }

    /**
     * 오류 발생시 출력하는 logger 를 반환한다.
     * @return error logger
     */
    public static LogIF getErrorLogger() {
        if (config == null) {
            return new SystemErrorLogger();
        }
        LogIF logger = config.getErrLogger();
        return (logger == null ? new SystemErrorLogger() : logger);
    }

    /**
     * 현재 config 를 반환한다.
     * @return config
     */
    public static RequisiteConfig getConfig() {
        return config;
    }

    public void update(Observable o, Object arg) {
        try {
            String s = instance.refresh();
            // The refresh message is appended to a StringBuffer argument so the notifier can
            // collect results. A failure is only printed.
            if (arg instanceof StringBuffer) {
                ((StringBuffer) arg).append(s);
            }
        } catch (RequisiteException e) {
            e.printStackTrace();
        }
    }
}
