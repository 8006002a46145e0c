package requisite;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import requisite.core.Requisite;
import requisite.exception.RuleValidationException;
import requisite.exception.RuleValidationExceptionInfo;
import requisite.exception.ValidationException;
import requisite.rule.Keyword;
import requisite.rule.Rule;
import requisite.rule.RuleMapper;
import requisite.servlet.RequisiteHttpServletRequestWrapper;
import requisite.validator.ValidatorIF;

/**Requisite library에서 주로 사용되는 작업을 일괄처리한다.
 *
 */

public class RequisiteUtility {

    /**해당 <code>request</code>에 mapping되어있는 requisite rule set의 id를 반환한다.
     * @param request HttpServletRequest
     * @return rule set id.
     */
    public static String getRuleId(HttpServletRequest request) {
        // Prefer the URI from forward attributes, then include attributes, then the request
        // itself. This selects the rule set for the URI in those attributes instead of the
        // dispatch target's own URI.
        String uri = (String) request.getAttribute("javax.servlet.forward.request_uri");
        if (uri == null) {
            uri = (String) request.getAttribute("javax.servlet.include.request_uri");
        }
        if (uri == null) {
            uri = request.getRequestURI();
        }

        String context = request.getContextPath();

        // Drops the context path and the slash after it: context "/app" with URI
        // "/app/member/join.do" gives "member/join.do". A URI equal to the context path throws
        // StringIndexOutOfBoundsException.
        return uri.substring(context.length() + 1);
    }

    /**request 의 모든 parameter 값이 해당 request 의 rule 에 맞는지 검증한다.
     * @param request request
     * @throws RuleValidationException 유효성 검증 중 오류가 발생한 경우.
     * @see #getRuleId(HttpServletRequest)
     */
    public static void validate(HttpServletRequest request) throws RuleValidationException {
        validate(request, getRuleId(request));
    }

    /**request 의 모든 parameter 값이 ruleid 의 rule 에 맞는지 검증한다.
     * @param request request
     * @param ruleid requisite rule set의 id.
     * @throws RuleValidationException 유효성 검증 중 오류가 발생한 경우.
     */
    public static void validate(HttpServletRequest request, String ruleid) throws RuleValidationException {
        // Failures are merged instead of thrown at once, so a single exception reports every
        // invalid value.
        RuleValidationException exception = null;
        for (Enumeration e = request.getParameterNames(); e.hasMoreElements();) {
            String key = (String) e.nextElement();
            String[] values = request.getParameterValues(key);
            for (int idx = 0; idx < values.length; idx++) {
                try {
                    // The request method is passed so a rule set can define different rules per
                    // method.
                    RequisiteUtility.validate(ruleid, request.getMethod(), key, values[idx]);
                } catch (RuleValidationException r) {
                    exception = RequisiteUtility.mergeExceptionInfos(exception, r);
                }
            }
        }
        try {
            // The loop above only visits parameters that were sent. This step checks rules whose
            // inputs are absent altogether.
            RequisiteUtility.validateOnNullKey(request, ruleid);
        } catch (RuleValidationException r) {
            exception = RequisiteUtility.mergeExceptionInfos(exception, r);
        }
        if (exception != null) {
            // The failure is logged before it is thrown, so callers that catch it still leave a
            // record.
            Requisite.getValidationLogger().println(
                            new StringBuffer().append("Validation Error for rulid = [").append(ruleid).append(
                                            "], uri=[").append(request.getRequestURI()).append("]").toString());
            Requisite.getValidationLogger().println(exception.toString());
            throw exception;
        }
    }

    /**해당 ruleid 에 해당 key 값에 대한 rule set의 유효성 검증을 통과할 수 있도록 value를 변경함.
     * validators는 Rule의 keyword 순서대로 처리하며, 보다 자세한 순서는 Rule의 javadoc 참조.
     * @param ruleid Rule Id
     * @param inputname key
     * @param value value
     * @return validation rule에 의해 변경된 value, 즉 새로운 value.
     * @throws RuleValidationException 유효성 검증 중 오류가 발생한 경우.
     * @see Rule
     */
    public static String validate(String ruleid, String inputname, String value) throws RuleValidationException {
        return validate(RuleMapper.getRule(ruleid, inputname), value);
    }

    /**해당 ruleid 에 해당 key 값에 대한 rule set의 유효성 검증을 통과할 수 있도록 value를 변경함.
     * validators는 Rule의 keyword 순서대로 처리하며, 보다 자세한 순서는 Rule의 javadoc 참조.
     * @param ruleid Rule Id
     * @param method 요청 method
     * @param inputname key
     * @param value value
     * @return validation rule에 의해 변경된 value, 즉 새로운 value.
     * @throws RuleValidationException 유효성 검증 중 오류가 발생한 경우.
     * @see Rule
     */
    public static String validate(String ruleid, String method, String inputname, String value)
                    throws RuleValidationException {
        return validate(RuleMapper.getRule(ruleid, method, inputname), value);
    }

    /**해당 ruleid 에 해당 key 값에 대한 rule set의 유효성 검증을 통과할 수 있도록 value를 변경함.
     * validators는 Rule의 keyword 순서대로 처리하며, 보다 자세한 순서는 Rule의 javadoc 참조.
     * @param ruleid Rule Id
     * @param method 요청 method
     * @param inputname key
     * @param value value
     * @param parent parent form id
     * @return validation rule에 의해 변경된 value, 즉 새로운 value.
     * @throws RuleValidationException 유효성 검증 중 오류가 발생한 경우.
     * @see Rule
     */
    public static String validate(String ruleid, String method, String inputname, String value, String parent)
                    throws RuleValidationException {
        return validate(RuleMapper.getRule(ruleid, method, inputname, parent), value);
    }

    /**Rule에 설정된 validator에 의해 유효성을 검증함. validators는 Rule의 keyword 순서대로 처리하며, 보다 자세한 순서는 Rule의 javadoc 참조.
     * @param rule 유효성을 검사할 Rule.
     * @param value 유효성을 검사할 값
     * @return validation rule에 의해 변경된 value, 즉 새로운 value.
     * @throws RuleValidationException 유효성 검증 중 오류가 발생한 경우.
     * @see Rule
     */
    public static String validate(Rule rule, String value) throws RuleValidationException {
        // With no rule or no keywords the value is returned unchanged, so unmapped inputs always
        // pass.
        if ((rule == null) || (rule.getKeywords() == null) || rule.getKeywords().isEmpty()) {
            return value;
        }
        RuleValidationExceptionInfo exceptionInfo = null;
        for (Iterator i = rule.getKeywords().iterator(); i.hasNext();) {
            Keyword keyword = (Keyword) i.next();
            ValidatorIF validator = Requisite.getValidator(keyword.getValidatorId());
            if (validator != null) {
                try {
                    // Each validator receives the previous one's output, so keyword order matters.
                    // After a failure the value stays as it was and later validators still run on
                    // it.
                    value = validator.validate(value, rule.getInputTitle(), keyword.getValidatorParam());
                } catch (ValidationException v) {
                    if (exceptionInfo == null) {
                        // The info records the value as it stood at the first failure. Later
                        // messages are added to the same info.
                        exceptionInfo = new RuleValidationExceptionInfo(rule.getFormId(), rule.getInputName(), value);
                    }
                    exceptionInfo.addMessage(v.getMessage());
                }
            } else {
                // A keyword whose validator id is unknown only prints a warning and is skipped, so
                // it never fails validation.
                System.out.println(new StringBuffer().append("Requsite Warning : can't found validator for ").append(
                                keyword.getValidatorId()).toString());
            }
        }
        if (exceptionInfo != null) {
            throw new RuleValidationException(exceptionInfo);
        } else {
            return value;
        }
    }

    /**
     * 해당 form에 설정된 Rule과 mapping 되어 있는 key/value pair를 <code>request.getParameter(String)</code>으로 변환함.
     * @param request request
     * @return Rule에 mapping 되어 validation이 적용된 paramater value pairs
     * @throws RuleValidationException 유효성 검증 중 오류가 발생한 경우.
     */
    public static Map getParameterMap(HttpServletRequest request) throws RuleValidationException {
        return getParameterMap(request, getRuleId(request));
    }

    public static RuleValidationException mergeExceptionInfos(RuleValidationException old, RuleValidationException neo) {
        return (old == null ? neo : old.addExceptionInfo(neo));
    }

    /**
     * 해당 form에 설정된 Rule과 mapping 되어 있는 key/value pair를 <code>request.getParameter(String)</code>으로 변환함.
     * @param request request
     * @param ruleid rule id.
     * @return Rule에 mapping 되어 validation이 적용된 paramater value pairs
     * @throws RuleValidationException 유효성 검증 중 오류가 발생한 경우.
     */
    public static Map getParameterMap(HttpServletRequest request, String ruleid) throws RuleValidationException {
        // The wrapper's cached map is reused only for the same rule id. A null ruleid throws
        // NullPointerException here.
        if (request instanceof RequisiteHttpServletRequestWrapper) {
            String cache = ((RequisiteHttpServletRequestWrapper) request).getRuleid();
            if (ruleid.equals(cache)) {
                return ((RequisiteHttpServletRequestWrapper) request).getParameterMap();
            }
        }

        RuleValidationException exception = null;
        // LinkedHashMap keeps parameters in the order the request enumerates them.
        Map box = new LinkedHashMap();
        String method = request.getMethod();
        for (Enumeration e = request.getParameterNames(); e.hasMoreElements();) {
            String key = (String) e.nextElement();
            String[] values = request.getParameterValues(key);
            // A value that fails leaves null in its slot. Any failure throws below, so such a map
            // is never returned.
            String[] newValue = new String[values.length];
            for (int idx = 0; idx < values.length; idx++) {
                try {
                    newValue[idx] = RequisiteUtility.validate(ruleid, method, key, values[idx]);
                } catch (RuleValidationException r) {
                    exception = RequisiteUtility.mergeExceptionInfos(exception, r);
                }
            }
            box.put(key, newValue);
        }

        try {
            RequisiteUtility.validateOnNullKey(request, ruleid, method);
        } catch (RuleValidationException r) {
            exception = RequisiteUtility.mergeExceptionInfos(exception, r);
        }

        if (exception != null) {
            Requisite.getValidationLogger().println(
                            new StringBuffer().append("Validation Error for rulid = [").append(ruleid).append(
                                            "], uri=[").append(request.getRequestURI()).append("]").toString());
            Requisite.getValidationLogger().println(exception.toString());
            throw exception;
        }
        return box;
    }

    /**
     * request에 없는 key(해당 ruleid 의 Rule 에 정의된 key)를 null 값으로 해당 Rule keyword 에 의해 유효성을 검증하여
     * null 을 허가하지 않는 경우 (not permit)에는 RuleValidationException 이 발생함. Throw 하는
     * RuleValidationExeception 에는 검증에 실패한 id 가 모두 들어있다.
     * @param request request
     * @param ruleid rule id
     * @throws RuleValidationException 유효성 검증 중 오류가 발생한 경우.
     */
    public static void validateOnNullKey(HttpServletRequest request, String ruleid) throws RuleValidationException {
        validateOnNullKey(request, ruleid, request.getMethod());
    }

    /**
     * request에 없는 key(해당 ruleid 의 Rule 에 정의된 key)를 null 값으로 해당 Rule keyword 에 의해 유효성을 검증하여
     * null 을 허가하지 않는 경우 (not permit)에는 RuleValidationException 이 발생함. Throw 하는
     * RuleValidationExeception 에는 검증에 실패한 id 가 모두 들어있다.
     * @param request request
     * @param ruleid rule id
     * @param method 요청 method
     * @throws RuleValidationException 유효성 검증 중 오류가 발생한 경우.
     */
    public static void validateOnNullKey(HttpServletRequest request, String ruleid, String method)
                    throws RuleValidationException {
        RuleValidationException exception = null;

        Rule[] rules = RuleMapper.getRules(ruleid, method);
        for (int idx = 0; idx < rules.length; idx++) {
            String key = rules[idx].getInputName();
            try {
                // Only absent parameters are checked. An empty string is present and was already
                // validated in the parameter loop.
                if (request.getParameter(key) == null) {
                    // The rule is validated with a null value, so each keyword decides whether a
                    // missing input is allowed.
                    RequisiteUtility.validate(rules[idx], null);
                }
            } catch (RuleValidationException r) {
                exception = RequisiteUtility.mergeExceptionInfos(exception, r);
            }
        }

        if (exception != null) {
            throw exception;
        }
    }

    /**
     * map에 없는 key(해당 ruleid 의 Rule 에 정의된 key)를 null 값으로 해당 Rule keyword 에 의해 유효성을 검증하여
     * null 을 허가하지 않는 경우 (not permit)에는 RuleValidationException 이 발생함. Throw 하는
     * RuleValidationExeception 에는 검증에 실패한 id 가 모두 들어있다. method 는 null 로 검증한다.
     * @param map map
     * @param ruleid rule id
     * @throws RuleValidationException 유효성 검증 중 오류가 발생한 경우.
     */
    public static void validateOnNullKey(Map map, String ruleid) throws RuleValidationException {
        // A null method is passed, so rules are looked up without a request method.
        validateOnNullKey(map, ruleid, null);
    }

    /**
     * map에 없는 key(해당 ruleid 의 Rule 에 정의된 key)를 null 값으로 해당 Rule keyword 에 의해 유효성을 검증하여
     * null 을 허가하지 않는 경우 (not permit)에는 RuleValidationException 이 발생함. Throw 하는
     * RuleValidationExeception 에는 검증에 실패한 id 가 모두 들어있다.
     * @param map map
     * @param ruleid rule id
     * @param method 요청 method
     * @throws RuleValidationException 유효성 검증 중 오류가 발생한 경우.
     */
    public static void validateOnNullKey(Map map, String ruleid, String method) throws RuleValidationException {
        RuleValidationException exception = null;
        Rule[] rules = RuleMapper.getRules(ruleid, method);
        for (int idx = 0; idx < rules.length; idx++) {
            String key = rules[idx].getInputName();
            try {
                // A key mapped to null is treated the same as a missing key.
                if (map.get(key) == null) {
                    RequisiteUtility.validate(ruleid, method, key, null);
                }
            } catch (RuleValidationException r) {
                exception = RequisiteUtility.mergeExceptionInfos(exception, r);
            }
        }

        if (exception != null) {
            throw exception;
        }
    }
}
