package app.capture;

import com.quanorix.pro.MainActivity;

/**
 * One callback class with three behaviours chosen by kind: forward a string, clear an owner on
 * completion, or format a collection element.
 */
public final class CallbackAdapter implements E1.l_2 {
	
	@Override
    public final Object f(Object obj) {
		switch (this.kind) {
			case 0:
        g1.j_2 src = (g1.j_2) this.target;
        String str = (String) obj;
        int i = MainActivity.unsetValue;
        src.c(str);
        return t1.h_2.a;
			case 1:
				S1.c_2 owner = (S1.c_2) this.target;
				Throwable cause = (Throwable) obj;
				owner.e(null);
				return t1.h_2.a;
			default:
				u1.c_2 collection = (u1.c_2) this.target;
				// Prints a collection that contains itself as a marker instead of recursing.
				if (obj == collection) return "(this Collection)";
				return String.valueOf(obj);
		}
	}
	
	public CallbackAdapter(int i, Object obj) {
		this.kind = i;
		this.target = obj;
	}
	
	/**
	 * The handle argument is not kept; this always builds kind 1.
	 */
	public CallbackAdapter(S1.c_2 owner, S1.b_2 handle) {
		this.kind = 1;
		this.target = owner;
	}
	
	public final int kind;
	public final Object target;
}
