/*
 * A LinearLayout that adds nothing and offers only the XML-inflation constructor.
 */
package galvinex.com.news.ads

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

class BaseAdView : LinearLayout {
    constructor(context: Context, attr: AttributeSet) : super(context, attr)
}
