/*
 * Three configuration dialogs, for the VU meter, the centre pulse and the shockwave rings, share
 * one frame, ConfigSheet, which composes a title, a scrolling body and a close button. Each sheet
 * starts with a PresetSelector, where a chip swaps in a whole preset config. Section content that
 * edits single fields comes after it. No edit is stored here. Each one goes up through
 * onConfigChange and only shows once the caller passes the result back as currentConfig.
 * FeatureToggleRow and ColorPickerCustomizer are public building blocks for those sections.
 */
package com.jalrebex.controller.ui.components

import androidx.compose.foundation.border
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import com.jalrebex.controller.audio.CenterPulseConfig
import com.jalrebex.controller.audio.CenterPulsePreset
import com.jalrebex.controller.audio.ShockwaveRingConfig
import com.jalrebex.controller.audio.ShockwaveRingPreset
import com.jalrebex.controller.audio.VuMeterConfig
import com.jalrebex.controller.audio.VuMeterPreset
import com.jalrebex.controller.ui.theme.AuraluxCyan
import com.jalrebex.controller.ui.theme.CardGlass
import com.jalrebex.controller.ui.theme.CardGlassBorder
import com.jalrebex.controller.ui.theme.TextMain
import com.jalrebex.controller.ui.theme.TextMuted

/**
 * Hoja de configuración del Ecualizador VU. Shows nothing while isOpen is false; every edit goes
 * up through onConfigChange, so the sheet reflects currentConfig only.
 */
@Composable
fun VuMeterConfigSheet(
    isOpen: Boolean,
    onDismiss: () -> Unit,
    currentConfig: VuMeterConfig,
    onConfigChange: (VuMeterConfig) -> Unit
) {
    // The trailing lambda becomes ConfigSheet's ColumnScope content, so everything below stacks
    // between the title and the Cerrar button.
    ConfigSheet(isOpen, onDismiss, "Ecualizador VU") {
        // Any chip, Personalizado included, sends the config returned by getPresetConfig for that
        // preset, so field edits made earlier are replaced rather than merged.
        PresetSelector(
            listOf(
                VuMeterPreset.PURO to "Puro",
                VuMeterPreset.PRO to "Pro",
                VuMeterPreset.MAXIMO to "Máximo",
                VuMeterPreset.CUSTOM to "Personalizado"
            ),
            currentConfig.preset
        ) { onConfigChange(VuMeterConfig.getPresetConfig(it)) }
        // These three sections are called directly as composables, each getting the same config
        // and callback, so an edit in one is seen by the others only after the caller recomposes
        // with the new config.
        VuMeterConfigTogglesContent(currentConfig, onConfigChange)
        VuMeterConfigContent(currentConfig, onConfigChange)
        VuMeterShockwaveContent(currentConfig, onConfigChange)
    }
}

/** Hoja de configuración de Expansión Central. */
@Composable
fun CenterPulseConfigSheet(
    isOpen: Boolean,
    onDismiss: () -> Unit,
    currentConfig: CenterPulseConfig,
    onConfigChange: (CenterPulseConfig) -> Unit
) {
    ConfigSheet(isOpen, onDismiss, "Expansión Central") {
        PresetSelector(
            listOf(
                CenterPulsePreset.PURE to "Puro",
                CenterPulsePreset.STANDARD to "Estándar",
                CenterPulsePreset.MAXIMUM to "Máximo",
                CenterPulsePreset.CUSTOM to "Personalizado"
            ),
            currentConfig.preset
        ) { onConfigChange(CenterPulseConfig.getPresetConfig(it)) }
        // Each of these three calls returns a composable lambda that is invoked at once, so it
        // emits into this column just as a direct call would.
        centerPulseFeatureToggles(currentConfig, onConfigChange)()
        CenterPulseConfigColumnContent(currentConfig, onConfigChange)()
        CenterPulseConfigToggleColumn(currentConfig, onConfigChange)()
    }
}

/** Hoja de configuración de Anillos de Pulso. */
@Composable
fun ShockwaveRingConfigSheet(
    isOpen: Boolean,
    onDismiss: () -> Unit,
    currentConfig: ShockwaveRingConfig,
    onConfigChange: (ShockwaveRingConfig) -> Unit
) {
    ConfigSheet(isOpen, onDismiss, "Anillos de Pulso") {
        PresetSelector(
            listOf(
                ShockwaveRingPreset.PURE to "Puro",
                ShockwaveRingPreset.STANDARD to "Estándar",
                ShockwaveRingPreset.MAXIMUM to "Máximo",
                ShockwaveRingPreset.CUSTOM to "Personalizado"
            ),
            currentConfig.preset
        ) { onConfigChange(ShockwaveRingConfig.getPresetConfig(it)) }
        // The toggles are called directly, while the two sections below are built and then
        // invoked, as in the centre-pulse sheet.
        ShockwaveRingFeatureToggles(currentConfig, onConfigChange)
        CoreColorSectionContent(currentConfig, onConfigChange)()
        ShockwaveRingConfigSheetContent(currentConfig, onConfigChange)()
    }
}

/** Dialog frame shared by the three sheets: title, scrollable body and a Cerrar button. */
@Composable
private fun ConfigSheet(
    isOpen: Boolean,
    onDismiss: () -> Unit,
    title: String,
    content: @Composable ColumnScope.() -> Unit
) {
    // When closed, nothing is composed, not even the Dialog. The remembered scroll state below
    // leaves composition too, so reopening starts scrolled to the top.
    if (!isOpen) return
    // A back press or an outside tap only calls onDismiss. The sheet stays up until the caller
    // passes isOpen = false.
    Dialog(onDismissRequest = onDismiss) {
        Surface(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(24.dp))
                .border(1.dp, CardGlassBorder, RoundedCornerShape(24.dp)),
            color = CardGlass
        ) {
            // The scroll sits on the inner Column so that a tall sheet scrolls inside the dialog
            // instead of growing past the screen.
            Column(modifier = Modifier.verticalScroll(rememberScrollState()).padding(vertical = 16.dp)) {
                Text(
                    text = title,
                    color = TextMain,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.padding(horizontal = 14.dp)
                )
                content()
                // align(End) is available only because this button sits inside a ColumnScope; it
                // pushes Cerrar to the right edge.
                TextButton(onClick = onDismiss, modifier = Modifier.align(Alignment.End).padding(horizontal = 14.dp)) {
                    Text("Cerrar", color = AuraluxCyan)
                }
            }
        }
    }
}

/** One chip per preset; the chip of selected is marked. */
@Composable
private fun <T> PresetSelector(options: List<Pair<T, String>>, selected: T, onSelect: (T) -> Unit) {
    // The horizontal scroll lets all four chips stay on one line on a narrow screen instead of
    // being clipped.
    Row(
        modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()).padding(horizontal = 14.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp)
    ) {
        // The mark comes from equality with selected. When currentConfig.preset is CUSTOM, only
        // Personalizado is marked, and an option listed twice would mark both of its chips.
        options.forEach { (preset, label) ->
            FilterChip(selected = preset == selected, onClick = { onSelect(preset) }, label = { Text(label) })
        }
    }
}

/**
 * Fila de opción: título, subtítulo e interruptor. The whole row toggles, so a tap on the text
 * flips the switch as well.
 */
@Composable
fun FeatureToggleRow(
    title: String,
    subtitle: String,
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit
) {
    // The toggle lives on the whole row with Role.Switch, so a single semantics node reports the
    // state and a tap anywhere calls onCheckedChange with !checked.
    Row(
        modifier = Modifier.fillMaxWidth().toggleable(value = checked, role = Role.Switch, onValueChange = onCheckedChange),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(modifier = Modifier.weight(1f)) {
            Text(text = title, color = TextMain, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
            Text(text = subtitle, color = TextMuted, fontSize = 12.sp)
        }
        // A null handler makes the Switch display-only, so a tap on it reaches only the row's
        // toggleable and fires one change.
        Switch(checked = checked, onCheckedChange = null, colors = SwitchDefaults.colors(checkedTrackColor = AuraluxCyan))
    }
}

/**
 * Swatches of PresetColors, six per row. A tap reports the swatch as an opaque ARGB Long
 * (0xFFRRGGBB); the swatch equal to colorArgb is ringed.
 */
@Composable
fun ColorPickerCustomizer(colorArgb: Long, onColorChange: (Long) -> Unit) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // chunked(6) splits the list into rows. With 14 colours the rows hold 6, 6 and 2, and
        // SpaceBetween pushes the last two swatches to the two edges.
        PresetColors.chunked(6).forEach { row ->
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                // toArgb gives a signed Int, and toLong sign-extends it. Opaque red is -65536,
                // which becomes 0xFFFFFFFFFFFF0000, and the mask turns that into 0xFFFF0000L
                // (4294901760), the unsigned form the comparison and callback use.
                row.forEach { pre ->
                    val argb = pre.color.toArgb().toLong() and 0xFFFFFFFFL
                    // The ring needs exact equality, so a colorArgb that is not one of the preset
                    // colours, or one stored sign-extended, rings no swatch.
                    PresetSwatch(pre, 32.dp, isSel = argb == colorArgb) { onColorChange(argb) }
                }
            }
        }
    }
}
