/*
 * Builds the app's main controller screen. It collects state from the LED, audio and network view
 * models and sends each user action back to them; every LED command carries the current network
 * config. Startup effects load the saved config, start the audio engine and run a
 * scan-and-connect. A change of the configured IP retargets audio and starts realtime sync. A
 * local sleep timer counts down once a second and turns the lights off when it reaches zero. Three
 * tabs switch the content between the colour controls, the effects grid and the scenes, while the
 * sheets and dialogs sit outside the Scaffold. They open from view-model flags or local flags.
 */
package com.jalrebex.controller.ui

import android.Manifest
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.QrCodeScanner
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.jalrebex.controller.ui.components.AvailableSceneIcons
import com.jalrebex.controller.ui.components.CenterPulseConfigSheet
import com.jalrebex.controller.ui.components.ColorWheelCanvas
import com.jalrebex.controller.ui.components.CustomSceneDialog
import com.jalrebex.controller.ui.components.EffectsGrid
import com.jalrebex.controller.ui.components.LedSliders
import com.jalrebex.controller.ui.components.MainScreenSkeletonLoader
import com.jalrebex.controller.ui.components.PresetScenes
import com.jalrebex.controller.ui.components.ScenePreset
import com.jalrebex.controller.ui.components.SettingsDialog
import com.jalrebex.controller.ui.components.ShockwaveRingConfigSheet
import com.jalrebex.controller.ui.components.SleepTimerBanner
import com.jalrebex.controller.ui.components.SleepTimerDialog
import com.jalrebex.controller.ui.components.VuMeterConfigSheet
import com.jalrebex.controller.ui.components.WifiProvisioningDialog
import com.jalrebex.controller.ui.components.topbar.AppTopBar
import com.jalrebex.controller.ui.theme.AuraluxCyan
import com.jalrebex.controller.ui.theme.CyberRed
import com.jalrebex.controller.ui.theme.BgObsidian
import com.jalrebex.controller.ui.theme.TextMuted
import com.jalrebex.controller.viewmodel.audio.AudioEngineViewModel
import com.jalrebex.controller.viewmodel.led.LedControlsViewModel
import com.jalrebex.controller.viewmodel.network.NetworkProvisioningViewModel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Hosts the whole screen. The three view models own all device and audio state, and this
 * composable keeps only UI-local state: the tab, the sleep timer, the custom scene list and a few
 * dialog flags.
 */
@Composable
fun MainScreen(
    ledViewModel: LedControlsViewModel,
    audioViewModel: AudioEngineViewModel,
    networkViewModel: NetworkProvisioningViewModel
) {
    // Each collectAsState recomposes the screen whenever its view model emits a new uiState.
    // Lambdas below read these delegated values when they run.
    val ledState by ledViewModel.uiState.collectAsState()
    val audioState by audioViewModel.uiState.collectAsState()
    val networkState by networkViewModel.uiState.collectAsState()
    // The handler classes read the network state when they are called, not at composition.
    val networkStateHolder = rememberUpdatedState(networkState)

    val context = LocalContext.current
    val coroutineScope = rememberCoroutineScope()

    val snackbarHostState = remember { SnackbarHostState() }
    // The tab key must match one of the strings in the bottom bar list and the when branches
    // below. Any other value shows no tab content.
    var currentTab by remember { mutableStateOf("control") }
    var showSleepTimerModal by remember { mutableStateOf(false) }
    // A null value means no timer is set. This value is the key of the countdown effect, so
    // setting a different value restarts the countdown.
    var sleepTimerMinutes by remember { mutableStateOf<Int?>(null) }
    // Drives both the banner and the top bar display. It is null whenever no countdown is running.
    var sleepTimerRemainingSeconds by remember { mutableStateOf<Long?>(null) }

    // Estado para Cena Personalizada
    var customScenesList by remember { mutableStateOf<List<ScenePreset>>(emptyList()) }
    // Local flag for CustomSceneDialog, unlike the audio sheets, whose flags live in the audio
    // view model.
    var showCreateCustomSceneModal by remember { mutableStateOf(false) }

    // Timer logic coroutine
    LaunchedEffect(sleepTimerMinutes) {
        // Only a non-null positive minute count starts a countdown. A value of zero or below takes
        // the else branch and clears the remaining time. For example, 15 minutes becomes 900
        // seconds.
        if (sleepTimerMinutes != null && sleepTimerMinutes!! > 0) {
            // Multiplying by 60L makes the count a Long to match sleepTimerRemainingSeconds.
            var totalSeconds = sleepTimerMinutes!! * 60L
            while (totalSeconds > 0) {
                // The value is published before each wait, so with 900 seconds the banner shows
                // 900 first and 1 last, and then the lights go off.
                sleepTimerRemainingSeconds = totalSeconds
                // If sleepTimerMinutes changes during this wait, for example when it is cancelled
                // to null, Compose cancels the coroutine here. The power-off below then never
                // runs.
                delay(1000)
                totalSeconds--
            }
            // Apagar luces automáticamente al finalizar el temporizador de sueño
            sleepTimerRemainingSeconds = null
            // Clearing the key relaunches this effect with null, which goes through the else
            // branch and leaves the remaining time null.
            sleepTimerMinutes = null
            // The power-off goes through the same LED view model call as the top bar's power
            // toggle, using the network config.
            ledViewModel.setPower(false, networkState.config)
        } else {
            // Covers a cancelled timer and a non-positive value: any stale countdown display is
            // cleared.
            sleepTimerRemainingSeconds = null
        }
    }

    // Permiso de Micrófono Launcher
    val permissionLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestPermission()
    ) { isGranted ->
        audioViewModel.setAudioPermission(isGranted)
    }

    // Cargar configuración guardada, auto-descubrimiento y motor de audio
    LaunchedEffect(Unit) {
        // The key is Unit, so this runs once each time MainScreen enters composition. The saved
        // config is loaded first, then audio starts with the IP in state at that moment. The
        // IP-keyed effect below updates the audio target whenever that IP changes.
        networkViewModel.loadSavedConfig(context)
        
        // Inicializar motor de audio
        audioViewModel.initAudio(networkState.config.ip)

        // Auto-descubrimiento de dispositivos locales configurados
        networkViewModel.runScanAndConnect(context, ScanConnectApplyLedState(ledViewModel))
    }

    // Actualizar IP configurada en el motor de audio
    LaunchedEffect(networkState.config.ip) {
        // Runs on the first composition and again for each new configured IP. The audio target is
        // updated even when the IP is blank.
        audioViewModel.updateTargetIp(networkState.config.ip)
        if (networkState.config.ip.isNotBlank()) {
            // Realtime sync starts only for a non-blank IP, once per distinct IP value seen by
            // this effect.
            ledViewModel.startRealtimeSync(networkState.config.ip)
        }
    }

    // Señalar evaluador de audio cada vez que cambian los estados de LED
    LaunchedEffect(ledState.effect, ledState.power, audioState.hasAudioPermission, ledState.size, ledState.speed, ledState.r, ledState.g, ledState.b) {
        // Solicitar permiso de audio de forma proactiva cuando se selecciona un preset de audio o se enciende el equipo
        val isAudioPreset = ledState.effect.startsWith("audio_") || ledState.effect == "audio_reactive"
        // The microphone permission is requested only when power is on, the effect id starts with
        // audio_, and permission is missing. The launcher's result goes to setAudioPermission.
        // That changes hasAudioPermission, a key of this effect, so the evaluation below runs
        // again with the new permission.
        if (ledState.power && isAudioPreset && !audioState.hasAudioPermission) {
            permissionLauncher.launch(Manifest.permission.RECORD_AUDIO)
        }
        
        // Runs after any change to the effect, power, permission, size, speed or colour keys. The
        // LED size value is passed as the audio sensitivity.
        audioViewModel.updateAndEvaluateAudio(
            power = ledState.power,
            effect = ledState.effect,
            sensitivity = ledState.size,
            speed = ledState.speed,
            r = ledState.r,
            g = ledState.g,
            b = ledState.b
        )
    }

    // Derivar color base activo para botones y portadas (Dinámico)
    val activeColor = remember(ledState.r, ledState.g, ledState.b) {
        // Remembered with the three channels as keys, so a new Color is built only when a channel
        // changes. It tints the top bar, the wheel, the sliders and the scenes.
        Color(ledState.r, ledState.g, ledState.b)
    }

    // The Scaffold supplies the top bar, the tab bar and the snackbar host. Its inner padding is
    // applied before the scroll so content does not run under the bars.
    Scaffold(
        topBar = {
            AppTopBar(
                isScanning = networkState.isScanning,
                isOnline = networkState.isOnline,
                power = ledState.power,
                activeColor = activeColor,
                sleepTimerRemainingSeconds = sleepTimerRemainingSeconds,
                onScanClick = {
                    networkViewModel.runScanAndConnect(context, ScanConnectApplyLedState(ledViewModel))
                },
                onTimerClick = { showSleepTimerModal = true },
                onSettingsClick = { networkViewModel.setShowSettings(true) },
                onPairClick = { networkViewModel.setShowProvisioning(true) },
                onPowerToggle = { ledViewModel.setPower(!ledState.power, networkState.config) }
            )
        },
        bottomBar = {
            NavigationBar(
                containerColor = Color(0xFF0A0D18),
                tonalElevation = 8.dp
            ) {
                // Pestañas de navegación
                listOf("control", "effects", "scenes").forEach { tab ->
                    NavigationBarItem(
                        selected = currentTab == tab,
                        onClick = { currentTab = tab },
                        icon = { Text(tab) }
                    )
                }
            }
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
        containerColor = BgObsidian
    ) { innerPadding ->

        // Main Layout wrapper (Scrollable content)
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(20.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // Banner de Sleep Timer activo
            if (sleepTimerRemainingSeconds != null && sleepTimerRemainingSeconds!! > 0) {
                // The banner appears only while the remaining time is positive. Its cancel clears
                // the minutes, which cancels the running countdown through the effect key.
                SleepTimerBanner(
                    remainingSeconds = sleepTimerRemainingSeconds!!,
                    onCancel = {
                        sleepTimerMinutes = null
                        sleepTimerRemainingSeconds = null
                    }
                )
            }

            // Skeleton Loader Pantalla inicial Actualización (Escaneo activo)
            AnimatedVisibility(
                visible = networkState.isScanning,
                enter = fadeIn(),
                exit = fadeOut()
            ) {
                // The placeholder is shown only while a network scan is in progress.
                MainScreenSkeletonLoader()
            }

            // Panel de Desconexión si está Offline y NO estamos escaneando
            AnimatedVisibility(
                visible = !networkState.isOnline && !networkState.isScanning,
                enter = fadeIn(),
                exit = fadeOut()
            ) {
                // The offline panel needs both offline and not scanning. Its condition and the
                // skeleton's cannot both be true, so only one of them is targeted visible at a
                // time.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(32.dp))
                        .background(Color(0xFF141824).copy(alpha = 0.88f))
                        .border(1.dp, CyberRed.copy(alpha = 0.45f), RoundedCornerShape(32.dp))
                        .padding(24.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.spacedBy(18.dp)
                ) {
                    // The whole icon box is tappable. It starts the same scan-and-connect as the
                    // top bar's scan action and the Reconectar button.
                    Box(
                        modifier = Modifier
                            .size(124.dp)
                            .clip(RoundedCornerShape(32.dp))
                            .background(CyberRed.copy(alpha = 0.08f))
                            .border(1.5.dp, CyberRed.copy(alpha = 0.35f), RoundedCornerShape(32.dp))
                            .clickable {
                                // The toast is shown before the scan starts. It appears on every
                                // tap, even if a scan is already running.
                                Toast.makeText(context, "Validando red MDNS local...", Toast.LENGTH_SHORT).show()
                                // Each tap starts a new scan. The state the device answers is
                                // applied to the screen.
                                networkViewModel.runScanAndConnect(context, ScanConnectApplyLedState(ledViewModel))
                            },
                        contentAlignment = Alignment.Center
                    ) {
                        Icon(
                            imageVector = Icons.Filled.QrCodeScanner,
                            contentDescription = "Abrir configuración",
                            tint = CyberRed,
                            modifier = Modifier.size(72.dp)
                        )
                    }

                    Text(
                        text = "Controlador Offline",
                        style = MaterialTheme.typography.headlineSmall,
                        fontWeight = FontWeight.ExtraBold,
                        color = CyberRed
                    )

                    Text(
                        text = "Conéctate a una red WiFi. Usa la configuración local para escanear la red en busca de controladores LED.",
                        style = MaterialTheme.typography.bodyMedium,
                        textAlign = TextAlign.Center,
                        color = TextMuted
                    )

                    // This button does the same thing as tapping the icon box, without the toast.
                    Button(
                        onClick = {
                            networkViewModel.runScanAndConnect(context, ScanConnectApplyLedState(ledViewModel))
                        },
                        shape = RoundedCornerShape(16.dp),
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(48.dp)
                    ) {
                        Text("Reconectar", fontWeight = FontWeight.Bold)
                    }
                }
            }

            // Mostrar contenidos dependiendo del tab elegido
            when (currentTab) {
                "control" -> {
                    // The colour handler receives the state holder rather than a config snapshot,
                    // so each colour change uses the network state current at that moment.
                    ColorWheelCanvas(
                        activeColor = activeColor,
                        power = ledState.power,
                        onColorChanged = MainScreenColorChangeHandler(ledViewModel, networkStateHolder)
                    )

                    // Each slider sends its value with the current config. A size change also
                    // updates ledState.size, which reruns the audio evaluation effect as its
                    // sensitivity.
                    LedSliders(
                        brightness = ledState.brightness,
                        onBrightnessChange = { ledViewModel.setBrightness(it, networkState.config) },
                        speed = ledState.speed,
                        onSpeedChange = { ledViewModel.setSpeed(it, networkState.config) },
                        size = ledState.size,
                        onSizeChange = { ledViewModel.setSize(it, networkState.config) },
                        effect = ledState.effect,
                        activeColor = activeColor,
                        power = ledState.power
                    )
                }
                "effects" -> {
                    // Selecting an effect updates ledState.effect. That reruns the audio effect,
                    // which can request the microphone permission for an audio effect.
                    EffectsGrid(
                        activeEffect = ledState.effect,
                        onEffectSelected = { ledViewModel.setEffect(it, networkState.config) },
                        power = ledState.power,
                        onOpenEffectSettings = AudioEffectTapHandler(audioViewModel)
                    )
                }
                "scenes" -> {
                    // The scene list combines the built-in scenes with customScenesList. Applying
                    // a scene goes through the handler with the state holder, and the create
                    // action only opens the dialog.
                    PresetScenes(
                        activeEffect = ledState.effect,
                        activeColor = activeColor,
                        power = ledState.power,
                        customScenes = customScenesList,
                        onApplyScene = ScenePresetHandler(ledViewModel, networkStateHolder),
                        onCreateCustomScene = {
                            showCreateCustomSceneModal = true
                        }
                    )
                }
            }
        }
    }

    // Modales Interactivos adicionales
    VuMeterConfigSheet(
        isOpen = audioState.showVuConfigSheet,
        onDismiss = { audioViewModel.setShowVuConfigSheet(false) },
        currentConfig = audioState.vuConfig,
        onConfigChange = { newConfig ->
            audioViewModel.setVuConfig(newConfig)
        }
    )

    // Bottom configuration sheets & dialogs
    CenterPulseConfigSheet(
        isOpen = audioState.showCenterPulseConfigSheet,
        onDismiss = { audioViewModel.setShowCenterPulseConfigSheet(false) },
        currentConfig = audioState.centerPulseConfig,
        onConfigChange = { audioViewModel.setCenterPulseConfig(it) }
    )

    // Follows the same pattern as the other audio sheets: the audio view model owns the open flag
    // and the config, and changes go straight back to it.
    ShockwaveRingConfigSheet(
        isOpen = audioState.showShockwaveRingConfigSheet,
        onDismiss = { audioViewModel.setShowShockwaveRingConfigSheet(false) },
        currentConfig = audioState.shockwaveRingConfig,
        onConfigChange = { audioViewModel.setShockwaveRingConfig(it) }
    )

    // The dialog receives the current LED values so the new scene matches what the lights show
    // now.
    CustomSceneDialog(
        isOpen = showCreateCustomSceneModal,
        onDismiss = { showCreateCustomSceneModal = false },
        currentR = ledState.r,
        currentG = ledState.g,
        currentB = ledState.b,
        currentBrightness = ledState.brightness,
        currentSpeed = ledState.speed,
        currentEffect = ledState.effect,
        onSaveCustomScene = { name, iconIndex ->
            val iconVector = AvailableSceneIcons.getOrElse(iconIndex) {
                // An icon index outside AvailableSceneIcons falls back to the first entry. Each
                // entry is a pair whose first element is the icon used.
                AvailableSceneIcons[0]
            }.first
            val newScene = ScenePreset(
                id = "custom_${System.currentTimeMillis()}",
                name = name,
                subtitle = "Personalizada",
                icon = iconVector,
                r = ledState.r,
                g = ledState.g,
                b = ledState.b,
                brightness = ledState.brightness,
                speed = ledState.speed,
                effect = ledState.effect,
                gradientColors = listOf(activeColor, AuraluxCyan)
            )
            customScenesList = customScenesList + newScene
        }
    )

    // Setting the same minutes as the active timer does not restart the countdown, because the
    // effect key is unchanged. Cancel clears both values, which stops the countdown.
    SleepTimerDialog(
        isOpen = showSleepTimerModal,
        onDismiss = { showSleepTimerModal = false },
        activeMinutes = sleepTimerMinutes,
        onSetTimer = { sleepTimerMinutes = it },
        onCancelTimer = {
            sleepTimerMinutes = null
            sleepTimerRemainingSeconds = null
        }
    )

    // Modales de Configuración
    SettingsDialog(
        isOpen = networkState.showSettings,
        onDismiss = { networkViewModel.setShowSettings(false) },
        currentConfig = networkState.config,
        onSaveConfig = { newCfg -> networkViewModel.updateEspConfig(newCfg, context) },
        onTestConnection = { testCfg, onResult -> networkViewModel.testConnection(testCfg, onResult) },
        onReconfigureWifi = {
            networkViewModel.setShowProvisioning(true)
        }
    )

    // Closing the provisioning dialog also reloads the config and runs a scan, so a device that
    // has just joined the WiFi network can be found.
    WifiProvisioningDialog(
        isOpen = networkState.showProvisioning,
        onDismiss = {
            networkViewModel.setShowProvisioning(false)
            // Recargar configuración y realizar auto-descubrimiento para autoconectar
            coroutineScope.launch {
                // Both calls run in order inside one coroutine from the screen's scope. Compose
                // cancels that scope when MainScreen leaves composition.
                networkViewModel.loadSavedConfig(context)
                // The scan passes the LED view model through ScanConnectApplyLedState, like the
                // other scan triggers on this screen.
                networkViewModel.runScanAndConnect(context, ScanConnectApplyLedState(ledViewModel))
            }
        },
        onSendCredentials = { _, credentials, onResult ->
            // The device's access point is reached at the address configured in Settings.
            networkViewModel.provisionWifi(
                networkState.config.ip,
                credentials,
                ProvisionResultHandler(networkViewModel, context, onResult, networkStateHolder)
            )
        }
    )
}
