/*
 * Draws an animated round logo of 42 tilted, colour-graded blades around a dark centre. An
 * infinite transition produces a rotation angle that the Canvas reads on every frame. `power`
 * decides whether that angle is applied and whether the blades use the gradient palette or one
 * flat grey. Drawing order matters: the blades go first, then an obsidian disc covers their inner
 * ends, then a gradient ring outlines that disc.
 */
package com.jalrebex.controller.ui.components

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.rotate
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.jalrebex.controller.ui.theme.AuraluxBlue
import com.jalrebex.controller.ui.theme.AuraluxCyan
import com.jalrebex.controller.ui.theme.AuraluxMagenta
import com.jalrebex.controller.ui.theme.AuraluxPurple
import com.jalrebex.controller.ui.theme.BgObsidian
import kotlin.math.cos
import kotlin.math.sin

/**
 * Passing a non-null `onClick` is the only way to make the logo clickable and to give it a content
 * description.
 */
@Composable
fun AuraluxLogoView(
    modifier: Modifier = Modifier,
    size: Dp = 140.dp,
    power: Boolean = true,
    activeColor: Color = AuraluxCyan,
    onClick: (() -> Unit)? = null
) {
    val infiniteTransition = rememberInfiniteTransition(label = "vortex_rotation")
    // The angle runs linearly from 0 to 360 over 20000 ms, which is 18 degrees per second, then
    // restarts at 0, which is visually the same position as 360.
    val rotationAngle by infiniteTransition.animateFloat(
        initialValue = 0f,
        targetValue = 360f,
        animationSpec = infiniteRepeatable(
            animation = tween(durationMillis = 20000, delayMillis = 0, easing = LinearEasing),
            repeatMode = RepeatMode.Restart
        ),
        label = "rotation"
    )

    // With no callback this is a bare Modifier, so the box is neither clipped to a circle nor
    // clickable.
    val clickModifier = if (onClick != null) {
        Modifier
            .clip(CircleShape)
            .clickable { onClick() }
            .semantics { contentDescription = "Logo" }
    } else {
        Modifier
    }

    Box(
        modifier = modifier
            .size(size)
            .then(clickModifier),
        contentAlignment = Alignment.Center
    ) {
        Canvas(modifier = Modifier.fillMaxSize()) {
            val center = Offset(this.size.width / 2f, this.size.height / 2f)
            // At the default 140.dp the outer radius is 64.4dp, so the blade ends plus half of a
            // round cap stay inside the canvas edge.
            val radius = (this.size.width / 2f) * 0.92f
            // Inner hole where the blades start
            val holeRadius = radius * 0.42f

            val bladesCount = 42
            // When power is off, the transition still ticks but its value is ignored, so the
            // blades stay at rest.
            val baseRotation = if (power) rotationAngle else 0f

            // Rotating the whole blade set about the centre keeps the per-blade geometry fixed;
            // only the canvas transform changes from frame to frame.
            rotate(baseRotation, center) {
                for (i in 0 until bladesCount) {
                    val fraction = i.toFloat() / bladesCount.toFloat()
                    val angleDeg = 360f * fraction
                    val rawAngleRad = Math.toRadians(angleDeg.toDouble()).toFloat()
                    // Each blade ends 35 degrees ahead of where it starts, which gives the swirl;
                    // for i = 0 it runs from 0 degrees on the hole to 35 degrees on the rim.
                    val tiltedAngleRad = Math.toRadians((angleDeg + 35f).toDouble()).toFloat()

                    val startX = center.x + cos(rawAngleRad) * holeRadius
                    val startY = center.y + sin(rawAngleRad) * holeRadius

                    val endX = center.x + cos(tiltedAngleRad) * radius
                    val endY = center.y + sin(tiltedAngleRad) * radius

                    // The fraction is split into four bands whose edges join colour to colour,
                    // ending back at cyan. For example, i = 21 gives fraction 0.5, which falls in
                    // the second band with t = (0.5 - 0.25) / 0.3 ≈ 0.83, so the blade is mostly
                    // purple.
                    val bladeColor = if (power) {
                        if (fraction < 0.25f) {
                            val t = fraction / 0.25f
                            lerp(AuraluxCyan, AuraluxBlue, t)
                        } else if (fraction < 0.55f) {
                            val t = (fraction - 0.25f) / 0.3f
                            lerp(AuraluxBlue, AuraluxPurple, t)
                        } else if (fraction < 0.8f) {
                            val t = (fraction - 0.55f) / 0.25f
                            lerp(AuraluxPurple, AuraluxMagenta, t)
                        } else {
                            val t = (fraction - 0.8f) / 0.2f
                            lerp(AuraluxMagenta, AuraluxCyan, t)
                        }
                    } else {
                        Color(0xFF2A3142)
                    }

                    // The stroke width is 0.14 of the blade span, that is radius * 0.58 * 0.14,
                    // about 5.2dp at the default size.
                    drawLine(
                        color = bladeColor,
                        start = Offset(startX, startY),
                        end = Offset(endX, endY),
                        strokeWidth = (radius - holeRadius) * 0.14f,
                        cap = StrokeCap.Round
                    )
                }
            }

            // Obsidian filled circle to set a sleek dark center
            drawCircle(
                color = BgObsidian,
                radius = holeRadius * 0.95f,
                center = center
            )

            // Gradient ring around the dark center
            val ringGradient = Brush.sweepGradient(
                colors = listOf(AuraluxCyan, AuraluxBlue, AuraluxPurple, AuraluxCyan),
                center = center
            )
            // This ring shares the disc's radius, so the stroke is centred on the disc's edge;
            // `density` converts 2dp to pixels, and the sweep starts and ends on cyan, so there is
            // no colour seam.
            drawCircle(
                brush = ringGradient,
                radius = holeRadius * 0.95f,
                center = center,
                style = Stroke(width = 2f * density)
            )
        }
    }
}
