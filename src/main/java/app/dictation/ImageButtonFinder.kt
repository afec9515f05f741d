/*
 * Each call looks up the image button by id under the given view.
 */
package app.dictation

import android.view.View
import app.talk.ViewIds
import com.dalvizo.MyImageButton

class ImageButtonFinder(val p: View) : Function0<MyImageButton> {
    override fun invoke(): MyImageButton {
        return this.p.findViewById(ViewIds.imageButton)
    }
}
