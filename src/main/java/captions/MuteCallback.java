package captions;

import O1.Unit;

import Y1.Function1;

import Z1.Intrinsics;
import Z1.Lambda;

/**
 * Shared stateless callback for mute scripts; the script's result value is discarded.
 */
final class MuteCallback extends Lambda implements Function1{
	public static final MuteCallback INSTANCE = new MuteCallback();

	private void acceptResult(String result){
		Intrinsics.e(result, "it");
	}

	@Override
	public Object invoke(Object value){
		acceptResult((String)value);
		return Unit.a;
	}
	MuteCallback(){
		super(1);
	}

}
