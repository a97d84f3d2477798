package app.callbacks

import android.content.Context
import android.os.Build
import android.text.Editable
import android.util.Log
import android.view.View
import androidx.activity.result.ActivityResultCallback
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat
import com.google.android.datatransport.TransportScheduleCallback
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.android.material.shape.AbsoluteCornerSize
import com.google.android.material.shape.ClampedCornerSize
import com.google.android.material.shape.CornerSize
import com.google.android.material.shape.ShapeAppearanceModel
import com.google.android.material.tabs.TabLayoutMediator
import com.google.android.material.textfield.TextInputLayout
import com.google.common.base.Function
import com.google.common.collect.ImmutableMultiset
import com.google.common.net.MediaType
import com.google.firebase.FirebaseCommonRegistrar
import com.google.firebase.appcheck.AppCheckTokenResult
import com.google.firebase.appcheck.interop.AppCheckTokenListener
import com.google.firebase.auth.internal.IdTokenListener
import com.google.firebase.components.Component
import com.google.firebase.components.ComponentContainer
import com.google.firebase.components.ComponentFactory
import com.google.firebase.components.ComponentRegistrar
import com.google.firebase.components.ComponentRegistrarProcessor
import com.google.firebase.database.collection.ImmutableSortedMap
import com.google.firebase.datatransport.TransportRegistrar
import com.google.firebase.firestore.FirebaseFirestoreSettings
import com.google.firebase.firestore.FirestoreRegistrar
import com.google.firebase.firestore.auth.User
import com.google.firebase.firestore.core.SQLiteComponentProvider
import com.google.firebase.firestore.util.Listener
import com.google.firebase.inject.Deferred
import com.google.firebase.inject.Provider
import com.google.firebase.installations.FirebaseInstallationsRegistrar
import com.google.firebase.platforminfo.LibraryVersionComponent
import io.grpc.ClientCall
import okhttp3.EventListener

// Shared callback implementation; [variant] selects the behaviour where an interface has several uses.
class MultiCallback(val variant: Int) :
    OnApplyWindowInsetsListener,
    AppCheckTokenListener, ActivityResultCallback<Any?>,
    ShapeAppearanceModel.CornerSizeUnaryOperator, Deferred.DeferredHandler<Any?>,
    ComponentRegistrarProcessor, ComponentFactory<Any>,
    OnSuccessListener<Any?>, OnCompleteListener<Any?>,
    ImmutableSortedMap.Builder.KeyTranslator<Any?, Any?>,
    Listener<User>, IdTokenListener, Continuation<Any?, Any?>,
    LibraryVersionComponent.VersionExtractor<Context>, TabLayoutMediator.TabConfigurationStrategy,
    EventListener.Factory, Function<Any?, Any?>,
    com.google.firebase.firestore.util.Function<Any?, Any?>,
    TextInputLayout.LengthCounter, TransportScheduleCallback {

    /**
     * Keeps the view's own left, top and right padding and swaps in only the bottom system-bar
     * inset, so content clears the navigation bar. The insets are returned unchanged.
     */
    override fun e(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
        v.setPadding(v.paddingLeft, v.paddingTop, v.paddingRight, bars.bottom)
        return insets
    }

    override fun g(provider: Provider<Any?>) {
    }

    /**
     * The success branch casts the task result to AppCheckTokenResult, so a task with any other
     * result type throws ClassCastException here.
     */
    override fun k(task: Task<Any?>): Any? {
        return if (task.o()) {
            Tasks.e((task.k() as AppCheckTokenResult).a())
        } else {
            Tasks.d(task.j())
        }
    }

    /**
     * Variants 25, 19, 26 and 27 each pick one registrar factory. Every other variant, including
     * unlisted values, falls through to TransportRegistrar.a.
     */
    override fun f(container: ComponentContainer): Any {
        return when (variant) {
            25 -> {
                FirebaseInstallationsRegistrar.a(container)
            }

            19 -> FirestoreRegistrar.a(container)

            26 -> TransportRegistrar.c(container)
            27 -> TransportRegistrar.b(container)

            else -> TransportRegistrar.a(container)

        }

    }

    /**
     * Variants 7 to 10 each cast the input to a fixed type. Any other variant treats it as
     * FirebaseFirestoreSettings, so a wrong input type fails with ClassCastException.
     */
    override fun apply(input: Any?): Any? {
        when (variant) {
            7 -> return (input as Iterable<Any?>).iterator()
            8 -> return (input as Map<Any?, *>).keys.iterator()
            9 -> {
                val string = input as String
                // Values that are not plain tokens get quoted and escaped
                if (!MediaType.g.n(string) || string.isEmpty()) {
                    // An empty string is always quoted, giving two bare quotes. The 16 spare chars
                    // leave room for the quotes and a few escapes before the builder has to grow.
                    val sb = StringBuilder(string.length + 16)
                    sb.append('"')
                    for (i in 0 until string.length) {
                        val c = string[i]
                        // Only CR, backslash and double quote get a backslash, so he"llo becomes
                        // "he\"llo" with the surrounding quotes added.
                        if (c == '\r' || c == '\\' || c == '"') {
                            sb.append('\\')
                        }
                        sb.append(c)
                    }
                    sb.append('"')
                    val result = sb.toString()
                    return result

                }
                return string
            }

            10 -> return ImmutableMultiset.o(input as Collection<*>?)
            else ->{
                val set = (input as FirebaseFirestoreSettings)
                return SQLiteComponentProvider(set)
            }
        }
    }

    override fun j(user: User?) {
        user as Any? as String?
        return
    }


    override fun b(registrar: ComponentRegistrar): List<Component<*>> {
        return (registrar.getComponents())
    }

    /**
     * Only an AbsoluteCornerSize is wrapped, in a ClampedCornerSize built from its a. Relative and
     * null sizes pass through unchanged.
     */
    override fun c(size: CornerSize?): CornerSize? {
        if (size is AbsoluteCornerSize) {
            return ClampedCornerSize(size.a)
        }
        return size
    }

    /**
     * Only logs the outcome. A failed subscription is not retried here.
     */
    override fun a(task: Task<Any?>) {
        if (task.o()) {
            Log.d("FCM", "Subscribed to topic: all ✅")
        } else {
            Log.e("FCM", "Failed to subscribe ❌", task.j())
        }
    }

    override fun onSuccess(resp: Any?) {
        val cf: ClientCall<*, *> = resp as ClientCall<*, *>
        cf.b()
    }

    /**
     * A null text counts as length 0.
     */
    override fun h(text: Editable?): Int {
        return text?.length ?: 0
    }

    /**
     * Variant 11 gives the target SDK, 12 the min SDK and 13 the device type. Others use the
     * installer package. Each branch yields "" rather than null when the value is missing.
     */
    override fun i(context: Context): String {
        return when(this.variant) {
            11 -> context.applicationInfo?.targetSdkVersion?.toString() ?: ""
            13 -> {
                val apiVersion = Build.VERSION.SDK_INT
                // Order matters: a device reporting several features gets the first match, with tv
                // checked before watch and watch before auto.
                when {
                    context.packageManager.hasSystemFeature("android.hardware.type.television") -> "tv"
                    context.packageManager.hasSystemFeature("android.hardware.type.watch") -> "watch"
                    context.packageManager.hasSystemFeature("android.hardware.type.automotive") -> "auto"
                    // The embedded check runs only from API 26, so such devices below it report
                    // "".
                    apiVersion >= 26 && context.packageManager.hasSystemFeature("android.hardware.type.embedded") -> "embedded"
                    else -> ""
                }
            }
            12 -> context.applicationInfo?.minSdkVersion?.toString() ?: ""
            else -> {
                // getInstallerPackageName returns null when the installer is unknown, for example
                // for a sideloaded install, and that case gives "".
                context.packageManager.getInstallerPackageName(context.packageName)?.let { installerPackage ->
                    FirebaseCommonRegistrar.a(installerPackage)
                } ?: ""
            }
        }
    }

    override fun d(result: Any?) {
        var outcome: Boolean = (result as Boolean)
        return
    }

}
