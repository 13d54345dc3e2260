/*
 * Draws a color control card with a preview bar, a touchable hue ring and a grid of twelve preset
 * swatches, and reports each choice to the caller as 0 to 255 red, green and blue values through
 * onColorChanged. The caller owns the color: activeColor and power come in as parameters and are
 * only drawn here, so a pick shows on screen only once the caller passes a new activeColor back
 * in. Touches on the ring go through processColorPick, which turns a point into a fully saturated
 * hue and reads the ring center that the draw block stores. While power is false, taps and drags
 * on the ring are not listened for and the swatches ignore clicks.
 */
package com.jalrebex.controller.ui.components

import android.graphics.Color as AndroidColor
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jalrebex.controller.ui.theme.AuraluxBlue
import com.jalrebex.controller.ui.theme.AuraluxCyan
import com.jalrebex.controller.ui.theme.AuraluxMagenta
import com.jalrebex.controller.ui.theme.AuraluxPurple
import com.jalrebex.controller.ui.theme.CardGlass
import com.jalrebex.controller.ui.theme.CardGlassBorder
import com.jalrebex.controller.ui.theme.TextMuted
import kotlin.math.atan2
import kotlin.math.sqrt

/**
 * Each entry holds a display name, a Compose Color used for drawing and for the selection check,
 * and separate r, g, b ints that are passed to onColorChanged. The grid below shows at most twelve
 * entries, six per row.
 */
val PresetColors = listOf(
    ColorPreset("Blanco Cálido",   Color(0xFFFFB74D), 255, 183, 77),
    ColorPreset("Blanco Frío",     Color(0xFFE0F7FA), 224, 247, 250),
    ColorPreset("Cyber Red",       Color(0xFFFF2A6D), 255, 42,  109),
    ColorPreset("Cían Neón",       Color(0xFF00F2FE), 0,   242, 254),
    ColorPreset("Esmeralda",       Color(0xFF00FF66), 0,   255, 102),
    ColorPreset("Ámbar",           Color(0xFFFF9900), 255, 153, 0),
    ColorPreset("Púrpura",         Color(0xFFA855F7), 168, 85,  247),
    ColorPreset("Rosa Neón",       Color(0xFFEC4899), 236, 72,  153),
    ColorPreset("Amarillo",        Color(0xFFFACC15), 250, 204, 21),
    ColorPreset("Azul Real",       Color(0xFF3B82F6), 59, 130,  246),
    ColorPreset("Vaporwave",       Color(0xFFD946EF), 217, 70,  239),
    ColorPreset("Menta",           Color(0xFF2DD4BF), 45, 212,  191)
)

@Composable
fun ColorWheelCanvas(
    activeColor: Color,
    power: Boolean,
    onColorChanged: (r: Int, g: Int, b: Int) -> Unit
) {
    // Written by the Canvas draw block and read by processColorPick, so picks depend on at least
    // one draw having happened; until then the center is Offset.Zero.
    var center by remember { mutableStateOf(Offset.Zero) }

    // Channels are floats from 0 to 1, and toInt truncates, so 0.5f gives 127; these values feed
    // only the hex and RGB labels.
    val r255 = (activeColor.red * 255f).toInt()
    val g255 = (activeColor.green * 255f).toInt()
    val b255 = (activeColor.blue * 255f).toInt()

    // Convierte un punto sobre el anillo en el color del matiz correspondiente
    fun processColorPick(offset: Offset) {
        val dx = offset.x - center.x
        val dy = offset.y - center.y
        val dist = sqrt(dx * dx + dy * dy)
        // Half the canvas width serves as the outer radius, which holds because the canvas is
        // square.
        val radiusLimit = center.x

        // Only points in a band from 25% to 95% of the radius count; on the 230dp wheel that is
        // about 28.75dp to 109.25dp from the center, and points outside are ignored, so dragging
        // out of the band keeps the last color.
        if (dist <= radiusLimit * 0.95f && dist >= radiusLimit * 0.25f) {
            // With y growing downward, atan2 measures the angle clockwise from the positive x
            // axis, the same way the sweep gradient lays out its colors, so the hue picked matches
            // the hue painted there. For example, a point straight left of center gives 180°,
            // which becomes cyan (0, 255, 255).
            val angleRad = atan2(dy.toDouble(), dx.toDouble())
            var angleDeg = Math.toDegrees(angleRad).toFloat()
            // atan2 returns -180° to 180°; adding 360 maps a point straight above center from -90°
            // to 270°, inside the 0 to 360 hue range HSV expects.
            if (angleDeg < 0) angleDeg += 360f

            // Saturation and value are fixed at 1, so the ring can only yield full-brightness pure
            // hues, never white or dark shades.
            val hsvDefault = floatArrayOf(angleDeg, 1f, 1f) // Luminancia intensa
            // HSVToColor returns a packed ARGB int, and the red, green and blue helpers pull out
            // each 0 to 255 channel.
            val rgbInt = AndroidColor.HSVToColor(hsvDefault)
            val r = AndroidColor.red(rgbInt)
            val g = AndroidColor.green(rgbInt)
            val b = AndroidColor.blue(rgbInt)
            onColorChanged(r, g, b)
        }
    }

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(24.dp))
            .background(CardGlass)
            .border(1.dp, CardGlassBorder, RoundedCornerShape(24.dp))
            .padding(20.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Barra superior de previsualización del color activo
        val barBrush = if (power) {
            // Fading the ends to 40% alpha makes the bar look lit from its middle in the active
            // color.
            Brush.horizontalGradient(listOf(activeColor.copy(alpha = 0.4f), activeColor, activeColor.copy(alpha = 0.4f)))
        } else {
            Brush.horizontalGradient(listOf(Color(0xFF1E2330), Color(0xFF121520)))
        }
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(14.dp)
                .clip(CircleShape)
                .background(barBrush)
                .border(1.dp, if (power) activeColor.copy(alpha = 0.6f) else Color(0x1AFFFFFF), CircleShape)
        )
        
        Spacer(modifier = Modifier.height(24.dp))
        
        // Rueda Interactiva de Aura
        Box(
            modifier = Modifier.size(230.dp),
            contentAlignment = Alignment.Center
        ) {
            Canvas(
                modifier = Modifier
                    .fillMaxSize()
                    .semantics { contentDescription = "Rueda de color" }
                    .pointerInput(power) {
                        // pointerInput is keyed on power, so the block restarts when power
                        // changes; returning early while off means no tap detector runs.
                        if (!power) return@pointerInput
                        detectTapGestures(
                            onTap = { offset ->
                                processColorPick(offset)
                            }
                        )
                    }
                    .pointerInput(power) {
                        if (!power) return@pointerInput
                        // Runs on every pointer movement during a drag, so onColorChanged can fire
                        // many times during one drag.
                        detectDragGestures { change, _ ->
                            processColorPick(change.position)
                        }
                    }
            ) {
                // Center and radius are recomputed on each draw from the current canvas size.
                center = Offset(size.width / 2f, size.height / 2f)
                val radiusPx = size.width / 2f
                
                // Halo exterior de neón alrededor de la rueda
                drawCircle(
                    brush = Brush.sweepGradient(
                        listOf(AuraluxCyan, AuraluxBlue, AuraluxPurple, AuraluxMagenta, AuraluxCyan),
                        center
                    ),
                    radius = radiusPx * 0.96f,
                    style = Stroke(width = 2.5.dp.toPx())
                )
                
                // The stroke is centered at 82% of the radius and is 32% wide, so the painted ring
                // covers about 66% to 98% of the radius. Red appears at both ends of the list so
                // the hue wraps back to red at 360°.
                drawCircle(
                    brush = Brush.sweepGradient(
                        listOf(
                            Color.Red,
                            Color.Yellow,
                            Color.Green,
                            Color.Cyan,
                            Color.Blue,
                            Color.Magenta,
                            Color.Red
                        ),
                        center = center
                    ),
                    radius = radiusPx * 0.82f,
                    style = Stroke(width = radiusPx * 0.32f)
                )
            }
            
            // Centro de previsualización de color
            Box(
                modifier = Modifier
                    .size(96.dp)
                    .clip(CircleShape)
                    .background(if (power) activeColor else Color(0xFF161A28))
                    .border(3.dp, if (power) Color.White.copy(alpha = 0.85f) else Color(0x33FFFFFF), CircleShape),
                contentAlignment = Alignment.Center
            ) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    // %02X pads each channel to two uppercase hex digits, so 255, 42, 109 shows as
                    // #FF2A6D.
                    Text(
                        text = if (power) String.format("#%02X%02X%02X", r255, g255, b255) else "OFF",
                        color = Color.White,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.Black,
                        fontFamily = FontFamily.Monospace
                    )
                    // The RGB line shows only while power is on; when off, the label reads OFF.
                    if (power) {
                        Text(
                            text = "RGB($r255,$g255,$b255)",
                            color = Color.White.copy(alpha = 0.9f),
                            fontSize = 8.sp,
                            fontWeight = FontWeight.Bold,
                            fontFamily = FontFamily.Monospace
                        )
                    }
                }
            }
        }
        
        Spacer(modifier = Modifier.height(24.dp))
        
        // Paleta Rápida de Píldoras
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = "PALETA RÁPIDA DE COLORES AURALUX",
                color = TextMuted,
                fontSize = 11.sp,
                fontWeight = FontWeight.Bold,
                letterSpacing = 1.1.sp
            )
            
            // The count comes from the list, but the grid below shows only its first twelve
            // entries.
            Text(
                text = "${PresetColors.size} PRESETS",
                color = AuraluxCyan,
                fontSize = 10.sp,
                fontWeight = FontWeight.Black
            )
        }
        
        Spacer(modifier = Modifier.height(12.dp))

        // Paleta cuadriculada de píldoras redondas (6 por fila)
        val colorsRow1 = PresetColors.take(6)
        // Entries seven to twelve form the second row.
        val colorsRow2 = PresetColors.drop(6).take(6)

        // Primera fila
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            colorsRow1.forEach { pre ->
                PresetSwatch(pre, 42.dp, isSel = activeColor == pre.color, enabled = power) {
                    onColorChanged(pre.r, pre.g, pre.b)
                }
            }
        }

        Spacer(modifier = Modifier.height(8.dp))

        // Segunda fila
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            colorsRow2.forEach { pre ->
                PresetSwatch(pre, 42.dp, isSel = activeColor == pre.color, enabled = power) {
                    onColorChanged(pre.r, pre.g, pre.b)
                }
            }
        }
    }
}

/** One round palette swatch, named by its preset; the selected one is ringed in white. */
@Composable
internal fun PresetSwatch(pre: ColorPreset, size: Dp, isSel: Boolean, enabled: Boolean = true, onClick: () -> Unit) {
    // With enabled false, clickable keeps the swatch drawn but ignores taps. The preset name
    // becomes the accessibility description, and selection only changes the border, 3dp white
    // instead of 1dp faint white.
    Box(
        modifier = Modifier
            .size(size)
            .clip(CircleShape)
            .background(pre.color)
            .border(
                width = if (isSel) 3.dp else 1.dp,
                color = if (isSel) Color.White else Color(0x33FFFFFF),
                shape = CircleShape
            )
            .clickable(enabled = enabled, onClick = onClick)
            .semantics { contentDescription = pre.name }
    )
}
