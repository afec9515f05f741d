/*
 * Singleton runScript callback for mute and unmute scripts: casts the result to String, rejects
 * null through the Kotlin not-null check, ignores it and returns Unit.
 */
package captions;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class MuteCallback extends Lambda implements Function1{
	public static final MuteCallback INSTANCE = new MuteCallback();

	private void acceptResult(String result){
		Intrinsics.checkNotNullParameter(result, "it");
	}

	@Override
	public Object invoke(Object value){
		acceptResult((String)value);
		return Unit.INSTANCE;
	}
	MuteCallback(){
		super(1);
	}

}
