package requisite.util;

/**
 * converts an option or parameter value, false or 0 if it is null or cannot be converted
 */
public class Cast {

	private final Object value;

	public Cast(Object value) {
		this.value = value;
	}

	public boolean cboolean() {
		return Boolean.valueOf(String.valueOf(value).trim()).booleanValue();
	}

	public int cint() {
		return cDouble().intValue();
	}

	public double cdouble() {
		return cDouble().doubleValue();
	}

	public Double cDouble() {
		try {
			return Double.valueOf(String.valueOf(value).trim());
		} catch (NumberFormatException e) {
			return Double.valueOf(0);
		}
	}
}
