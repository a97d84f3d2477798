/*
 * Bundles several Android, Material and Firebase callback interfaces into one class, so a single
 * instance can be handed to any API that expects one of them. Callers tell instances apart by the
 * number they pass in, for example 1 for the window-insets listener and 2 for the
 * topic-subscription result in MainScreen. Each override works only on its own arguments and keeps
 * no state between calls.
 */
package app.callbacks

import android.text.Editable
import android.util.Log
import android.view.View
import androidx.activity.result.ActivityResultCallback
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.material.shape.AbsoluteCornerSize
import com.google.android.material.shape.ClampedCornerSize
import com.google.android.material.shape.CornerSize
import com.google.android.material.shape.ShapeAppearanceModel
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.google.android.material.textfield.TextInputLayout
import com.google.firebase.components.Component
import com.google.firebase.components.ComponentRegistrar
import com.google.firebase.components.ComponentRegistrarProcessor
import com.google.firebase.inject.Deferred
import com.google.firebase.inject.Provider

// Shared callback implementation; [variant] selects the behaviour where an interface has several uses.
class MultiCallback(val variant: Int) :
    OnApplyWindowInsetsListener,
    ActivityResultCallback<Any?>,
    ShapeAppearanceModel.CornerSizeUnaryOperator, Deferred.DeferredHandler<Any?>,
    ComponentRegistrarProcessor,
    OnCompleteListener<Void>,
    TabLayoutMediator.TabConfigurationStrategy,
    TextInputLayout.LengthCounter {

    override fun onApplyWindowInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
        // Only the bottom padding is replaced, with the system-bar bottom inset; the other sides
        // keep their current values. A 48 px navigation bar gives 48 px of bottom padding, and
        // each new dispatch overwrites it rather than adding to it.
        v.setPadding(v.paddingLeft, v.paddingTop, v.paddingRight, bars.bottom)
        // The insets are returned unconsumed, so child views still receive them.
        return insets
    }

    override fun handle(provider: Provider<Any?>) {
    }

    override fun processRegistrar(registrar: ComponentRegistrar): List<Component<*>> {
        // The registrar's components are returned as they are, with nothing filtered or added.
        return registrar.components
    }

    /**
     * Only an AbsoluteCornerSize is wrapped, in a ClampedCornerSize built from its size. Relative
     * sizes pass through unchanged.
     */
    override fun apply(size: CornerSize): CornerSize {
        if (size is AbsoluteCornerSize) {
            return ClampedCornerSize(size.cornerSize)
        }
        return size
    }

    override fun onComplete(task: Task<Void>) {
        // Both outcomes log under the tag FCM, and a failure also passes along the task's
        // exception.
        if (task.isSuccessful) {
            Log.d("FCM", "Subscribed to topic: all ✅")
        } else {
            Log.e("FCM", "Failed to subscribe ❌", task.exception)
        }
    }

    override fun countLength(text: Editable?): Int {
        // A null text counts as 0. Length is in UTF-16 chars, so an emoji made of a surrogate pair
        // counts as 2.
        return text?.length ?: 0
    }

    /**
     * Variant 3 titles the two Home pages after DataViewModel's lists: trending, then recommended.
     */
    override fun onConfigureTab(tab: TabLayout.Tab, position: Int) {
        // Any position other than 0, including 2 or higher, gets the second title.
        tab.text = if (position == 0) "Trending" else "Recommended"
    }

    override fun onActivityResult(result: Any?) {
    }

}
