package com.df.hdhub4u

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.Shader
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatTextView

// Custom TextView class for shimmer effect animation
class ShimmerTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {
    private var gradient: LinearGradient? = null
    private var shimmerOffset = 0
    private var viewWidth = 0

    /**
     * Each draw moves the band by a tenth of the width and invalidates again, so drawing repeats
     * as long as the gradient exists. Width 200: offset steps by 20, passes 400, then resets to
     * -200.
     */
    override fun onDraw(canvas: Canvas) {
        // Check if gradient is initialized
        if (gradient != null) {
            // Set matrix to translate the gradient to create a shimmer effect
            val matrix = Matrix()
            // Increase the shimmer offset for the animation effect
            shimmerOffset += viewWidth / 10

            // Reset the shimmer offset if it exceeds twice the view width
            if (shimmerOffset > viewWidth * 2) {
                // The band spans offset minus width to offset, so at -width it sits fully off the
                // left edge, and ten steps pass before it enters.
                shimmerOffset = -viewWidth
            }

            // Apply the translation to the gradient
            matrix.setTranslate(shimmerOffset.toFloat(), 0f)
            gradient!!.setLocalMatrix(matrix)
            // Invalidate the view to redraw it with the updated gradient
            invalidate()
        }
        // Call the super class's onDraw method to render the rest of the content
        super.onDraw(canvas)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        // Call the super class's onSizeChanged method
        super.onSizeChanged(w, h, oldw, oldh)

        // Initialize the gradient if view width is not already set
        if (viewWidth == 0) {
            // Only the first non-zero width is used; later size changes keep that gradient and
            // step size.
            viewWidth = this.measuredWidth

            // Set up the gradient with shimmer effect
            if (viewWidth > 0) {
                // Create a linear gradient from gray to white to gray
                gradient = LinearGradient(
                    (-viewWidth).toFloat(),
                    0f,
                    0f,
                    0f,
                    intArrayOf(Color.GRAY, Color.WHITE, Color.GRAY),
                    floatArrayOf(0f, 0.5f, 1f),
                    Shader.TileMode.CLAMP
                )
                // Apply the gradient as the paint shader
                paint.setShader(gradient)
            }
        }
    }
}
