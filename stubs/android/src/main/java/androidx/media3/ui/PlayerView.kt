// Stand-in for androidx.media3.ui.PlayerView (media3-ui): the View a player shows in (inflatable from a layout);
// this one draws nothing of the media.
package androidx.media3.ui

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.media3.common.Player

class PlayerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr) {
    var player: Player? = null
}
