package kotlinx.android.synthetic.main.home_terminal

import android.app.Activity
import android.widget.TextView
import com.ss.views.ResultDividerView
import hacker.world.edex.R

// The view accessors of layout home_terminal, as Kotlin Android Extensions generated them.
val Activity.result_div_lv: ResultDividerView? get() = findViewById(R.id.result_div_lv)
val Activity.result_div_tv1: TextView? get() = findViewById(R.id.result_div_tv1)
val Activity.result_div_tv2: TextView? get() = findViewById(R.id.result_div_tv2)
