package app.capture;

import channel.MethodResult;
import kotlin.Unit;
import kotlin.collections.AbstractCollection;
import kotlin.jvm.functions.Function1;

/**
 * One callback class with three behaviours chosen by kind: forward a string, clear an owner on
 * completion, or format a collection element.
 */
public final class CallbackAdapter implements Function1 {
	
	@Override
    public final Object invoke(Object obj) {
		switch (this.kind) {
			case 0:
        MethodResult src = (MethodResult) this.target;
        String str = (String) obj;
        src.success(str);
        return Unit.INSTANCE;
			case 1:
				S1.CompletionOwner owner = (S1.CompletionOwner) this.target;
				owner.setValue(null);
				return Unit.INSTANCE;
			default:
				AbstractCollection collection = (AbstractCollection) this.target;
				// Prints a collection that contains itself as a marker instead of recursing.
				if (obj == collection) return "(this Collection)";
				return String.valueOf(obj);
		}
	}
	
	public CallbackAdapter(int kind, Object target) {
		this.kind = kind;
		this.target = target;
	}
	
	/**
	 * The handle argument is not kept; this always builds kind 1.
	 */
	public CallbackAdapter(S1.CompletionOwner owner, S1.CompletionHandle handle) {
		this.kind = 1;
		this.target = owner;
	}
	
	public final int kind;
	public final Object target;
}
