package requisite;

/**Requisite 내부에서 사용되는 setting file 들의 home directory의 설정과 획득을 위한 util.
 *
 */

public class RequisiteHome {
    private static String ahome;

    public static synchronized void setHome(String home) {
        // Backslashes become forward slashes, so "C:\req" is stored as "C:/req". A null argument
        // throws NullPointerException.
        ahome = home.replaceAll("\\\\", "/");
    }

    /**Requisite config file들이 있는 home directory 위치를 반환함.
     * 반환하는 순서는 아래와 같다.
     * <ol>
     * 	<li>{@link RequisiteHome#setHome(String)}를 이용해서 명시적으로 설정한 값.</li>
     * 	<li>requisite.home system property 값.</li>
     * </ol>
     * 따라서, 처음에 실행하고자 하는 server application 내부에서 <code>RequisiteHome.setHome("/tmp")</code>과 같이 정의해서
     * <code>/tmp/conf/requisite.xml</code>을 이용할 수 있다.
     * @return home directory 위치. {@link RequisiteHome#setHome(String)}로 설정한 값은 '\'가 '/'로 바뀌어 있다.
     */
    public static String getHome() {
        // The system property is read only while no home has been set, and the result may be null.
        if (ahome == null) {
            return System.getProperty("requisite.home");
        }
        return ahome;
    }
}
