/*
 * Singleton runScript callback for setVolume scripts: casts the result to String, rejects null
 * through the Kotlin not-null check, ignores it and returns Unit.
 */
package captions;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class VolumeCallback extends Lambda implements Function1{
	public static final VolumeCallback INSTANCE = new VolumeCallback();

	private void acceptResult(String result){
		Intrinsics.checkNotNullParameter(result, "it");
	}

	@Override
	public Object invoke(Object value){
		acceptResult((String)value);
		return Unit.INSTANCE;
	}
	VolumeCallback(){
		super(1);
	}

}
