package app.talk

import android.view.ViewGroup
import app.talk2.TalkCardView
import app.ui.HostActivity

/**
 * The vocabulary card sheet the keyword panel host shows: a TalkCardView over the host's container.
 */
class TalkCardDialog(act: HostActivity, parent: ViewGroup, listener: TalkCardListener?) : TalkCardView(act, parent, listener)
