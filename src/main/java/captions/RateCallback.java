/*
 * Singleton runScript callback for setPlaybackRate scripts: casts the result to String, rejects
 * null through the Kotlin not-null check, ignores it and returns Unit.
 */
package captions;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class RateCallback extends Lambda implements Function1{
	public static final RateCallback INSTANCE = new RateCallback();

	private void acceptResult(String result){
		Intrinsics.checkNotNullParameter(result, "it");
	}

	@Override
	public Object invoke(Object value){
		acceptResult((String)value);
		return Unit.INSTANCE;
	}
	RateCallback(){
		super(1);
	}

}
