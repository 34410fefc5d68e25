package mellano.bpm;

import java.util.ArrayList;

/** ArrayList whose removeRange is accessible within this package.
 */
class RemRngList extends ArrayList
{
	static final long serialVersionUID=-8134717130723214567L;

	RemRngList(int num)
	{
		super(num);
	}

	/**
	 * Widens ArrayList's protected removeRange to package callers; from is inclusive and to is
	 * exclusive.
	 */
	protected void removeRange(int from, int to)
	{
		super.removeRange(from, to);
	}
}
