package requisite;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/** <code>Locale</code> provider {@link ThreadLocal}.
 *
 */

public class BestLocale {
    /**
     * Each thread gets its own HashMap through initialValue, so a locale set on one request thread
     * is never seen by another. A pooled thread keeps its values until clear() is called.
     */
    private static final ThreadLocal local = new ThreadLocalMap();

    /**
     * session에서 사용될 key 값
     */
    public static final String SESSION_ID = "requisite.locale.session_id";

    /**
     * The four keys are priority slots that getLocale checks in the order user, session, request,
     * default.
     */
    private static final String FROM_USER = "requisite.locale.from.user";

    private static final String FROM_SESSION = "requisite.locale.from.session";

    private static final String FROM_REQ = "requisite.locale.from.req";

    private static final String FROM_DEFAULT_SETTING = "requisite.locale.from.default.setting";

    /**
     * A null locale is stored as null, and getLocale skips null slots, so passing null effectively
     * empties that slot.
     */
    private static void setLocale(String id, Locale locale) {
        Map map = (Map) local.get();
        map.put(id, locale);
    }

    /**
     * 명시적으로 locale 을 설정하고 싶을 때 호출하면되며, 아래에서 설정된 locale 보다 우선한다.
     * @see #setDefaultLocale(Locale)
     * @see #setLocale(String, String)
     * @see #setLocale(String)
     * @see #setLocale(HttpServletRequest)
     * @param locale locale
     */
    public static void setLocale(Locale locale) {
        setLocale(FROM_USER, locale);
    }

    /**
     * session 에 저장된 locale 을 set 한다.
     * session 에서의 locale 설정 키는 {@link #SESSION_ID} 이다.
     * @see #SESSION_ID
     * @see #setDefaultLocale(Locale)
     * @see #setLocale(String, String)
     * @see #setLocale(String)
     * @see #setLocale(HttpServletRequest)
     * @param session session
     */
    public static void setLocale(HttpSession session) {
        // With no session attribute under SESSION_ID this stores null and the session slot is
        // skipped. An attribute that is not a Locale fails the cast with ClassCastException.
        setLocale(FROM_SESSION, (Locale) session.getAttribute(SESSION_ID));
    }

    /**
     * 현재 client 의 Locale 설정({@link HttpServletRequest#getLocale()})을 읽어와 set 한다.
     * @see #setDefaultLocale(Locale)
     * @see #setLocale(String, String)
     * @see #setLocale(String)
     * @see #setLocale(HttpSession)
     * @param req request
     */
    public static void setLocale(HttpServletRequest req) {
        setLocale(FROM_REQ, req.getLocale());
    }

    /**
     * 기본 locale 을 set 한다.
     * @see #setLocale(Locale)
     * @see #setLocale(String, String)
     * @see #setLocale(String)
     * @see #setLocale(HttpServletRequest)
     * @param locale locale
     */
    public static void setDefaultLocale(Locale locale) {
        setLocale(FROM_DEFAULT_SETTING, locale);
    }

    /**
     * 명시적으로 locale 을 설정하고 싶을 때 호출하면되며, 아래에서 설정된 locale 보다 우선한다.
     * @see #setLocale(Locale)
     * @see #setDefaultLocale(Locale)
     * @see #setLocale(String)
     * @see #setLocale(HttpServletRequest)
     * @param language 2자리 language code
     * @param country 2자리 country code
     */
    public static void setLocale(String language, String country) {
        setLocale(new Locale(language, country));
    }

    /**
     * 명시적으로 locale 을 설정하고 싶을 때 호출하면되며, 아래에서 설정된 locale 보다 우선한다.
     * 예) <code>setLocale("en_US");</code>
     * @see #setLocale(Locale)
     * @see #setDefaultLocale(Locale)
     * @see #setLocale(String, String)
     * @see #setLocale(HttpServletRequest)
     * @param localeString language_country
     */
    public static void setLocale(String localeString) {
        // Splits at the first underscore: "en_US" gives language "en" and country "US",
        // "en_US_POSIX" gives country "US_POSIX", and "ko" gives language "ko" with an empty
        // country. A null argument throws NullPointerException.
        if (localeString.indexOf('_') > -1) {
            setLocale(new Locale(localeString.substring(0, localeString.indexOf('_')), localeString.substring(
                            localeString.indexOf('_') + 1, localeString.length())));
        } else {
            setLocale(new Locale(localeString));
        }
    }

    /**
     * 설정된 Locale 을 반환하고, 설정된 것이 없다면 server 의 locale 을 반환한다.
     * locale 의 우선순위는 아래와 같다.
     * <ol>
     * 	<li>{@link #setLocale(Locale)}, {@link #setLocale(String, String)},{@link #setLocale(String)} 를 이용해서 명시적으로 설정한 locale.</li>
     * 	<li>{@link #setLocale(HttpSession)} 으로 session 에서 읽어온 locale.</li>
     * 	<li>{@link #setLocale(HttpServletRequest)} 으로 설정된 client 의 locale.</li>
     * 	<li>{@link #setDefaultLocale(Locale)} 으로 설정된 기본 locale.</li>
     * 	<li>server 의 기본 locale 은 {@link Locale#getDefault()} 를 이용한다.</li>
     * </ol>
     * @return locale
     * @see #setDefaultLocale(Locale)
     * @see #setLocale(Locale)
     * @see #setLocale(HttpServletRequest)
     * @see #setLocale(HttpSession)
     * @see #setLocale(String, String)
     * @see #setLocale(String)
     * @see #getLanguage()
     * @see #getCountry()
     */
    public static Locale getLocale() {
        // The first non-null slot wins, so a locale set explicitly always hides one read from the
        // session, the request or the default setting.
        Map map = (Map) local.get();
        if (map.get(FROM_USER) != null) {
            return (Locale) map.get(FROM_USER);
        }
        if (map.get(FROM_SESSION) != null) {
            return (Locale) map.get(FROM_SESSION);
        }
        if (map.get(FROM_REQ) != null) {
            return (Locale) map.get(FROM_REQ);
        }
        if (map.get(FROM_DEFAULT_SETTING) != null) {
            return (Locale) map.get(FROM_DEFAULT_SETTING);
        }

        // This fallback is JVM-wide, not per thread.
        return Locale.getDefault();
    }

    /**
     * {@link #getLocale()} language value
     * @return language
     */
    public static String getLanguage() {
        return getLocale().getLanguage();
    }

    /**
     * {@link #getLocale()} country value
     * @return country
     */
    public static String getCountry() {
        String country = getLocale().getCountry();
        // When the country holds an underscore, only its final character is removed: "US_" becomes
        // "US".
        return (country.lastIndexOf("_") > -1 ? country.substring(0, country.length() - 1) : country);
    }

    /**
     * {@link ThreadLocal} 초기화 및 이전 설정된 내용 삭제. 설정된 내용을 다시 이용하고자 하는 경우 해당 method 호출 전에 <code>getLocale</code> 을 호출해서 locale 을 획득해 놓으면된다.
     *
     */
    public static void clear() {
        // Installs a new map instead of emptying the old one. Call this at the end of a request so
        // the next request on the same pooled thread does not inherit its locale.
        local.set(new HashMap());
    }

    private static class ThreadLocalMap extends ThreadLocal {
        protected Object initialValue() {
            return new HashMap();
        }
    }
}
