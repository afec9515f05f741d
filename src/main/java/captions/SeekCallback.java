/*
 * Singleton runScript callback for the seek scripts sent by sendSeek: casts the result to String,
 * rejects null through the Kotlin not-null check, ignores it.
 */
package captions;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class SeekCallback extends Lambda implements Function1{
	public static final SeekCallback INSTANCE = new SeekCallback();

	private void acceptResult(String result){
		Intrinsics.checkNotNullParameter(result, "it");
	}

	@Override
	public Object invoke(Object value){
		acceptResult((String)value);
		return Unit.INSTANCE;
	}
	SeekCallback(){
		super(1);
	}

}
