package timon.common.collections;

/**
 * A pair of values, held in the public fields <code>x</code> and <code>y</code>.
 * @param <X> the type of x
 * @param <Y> the type of y
 */
public class Tuple2<X, Y> {
	/**
	 * No constructor sets these, so x and y start null until assigned.
	 */
	public X x;
	public Y y;
}
