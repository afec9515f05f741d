package captions;

import O1.Unit;

import Y1.Function1;

import Z1.Intrinsics;
import Z1.Lambda;

/**
 * Shared stateless callback for volume scripts; the script's result value is discarded.
 */
final class VolumeCallback extends Lambda implements Function1{
	public static final VolumeCallback INSTANCE = new VolumeCallback();

	private void acceptResult(String result){
		Intrinsics.e(result, "it");
	}

	@Override
	public Object invoke(Object value){
		acceptResult((String)value);
		return Unit.a;
	}
	VolumeCallback(){
		super(1);
	}

}
