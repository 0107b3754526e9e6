package com.telletro.kds.ui.page.setting

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.DpOffset
import com.telletro.kds.R
import com.telletro.kds.control.viewmodel.SettingModel
import com.telletro.kds.ui.state.localMainViewModel
import com.telletro.kds.ui.theme.AppDesign
import com.telletro.kds.ui.widget.modifier.stableClickable
import kotlinx.coroutines.CoroutineScope

// Top bar of the setting page: title, back button and language dropdown.
@Composable
fun SettingTopBar(
    settingModel: SettingModel,
    back:() -> Unit,
    scope: CoroutineScope = rememberCoroutineScope(),
) {
    val mainViewModel = localMainViewModel.current
    // Strings on this bar come from the view model's resources, not from the composable's local
    // context.
    val context = mainViewModel.resources.value
    var expanded by remember { mutableStateOf(false) }
    // Index 0 is English and 1 is Chinese, and this order must match the values given to
    // saveSpLocal and the language codes chosen on click. The labels are resolved once, from the
    // resources current at first composition, and keep that language afterwards.
    val options = remember { listOf(context.getString(R.string.language_en), context.getString(R.string.language_cn)) }
    // Seeded once from the stored setting and never re-read; the stored value must be 0 or 1,
    // because it indexes options directly and anything else throws.
    var selectedIndex by remember { mutableIntStateOf(settingModel.spLocal) }
    var triggerRect by remember { mutableStateOf(Rect.Zero) }

    CenterAlignedTopAppBar(
        title = {
            Box(Modifier.fillMaxHeight(),contentAlignment = Alignment.Center) {
                Text(
                    text = context.getString(R.string.app_setting_text),
                    style = TextStyle(
                        color = Color.White,
                        fontSize = AppDesign.sp_28,
                        fontWeight = FontWeight.W600
                    )
                )
            }
        },
        modifier = Modifier.height(AppDesign.dp_68),
        navigationIcon = {
            Row(Modifier.size(68.dp).stableClickable(interval = 500L, onClick = { back() }),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                Icon(
                    painter = painterResource(id = R.drawable.ic_setting_back),
                    contentDescription = "",
                    modifier = Modifier.fillMaxSize(),
                    tint = Color.White
                )
                VerticalDivider(Modifier.width(AppDesign.dp_1).fillMaxHeight(), color = Color.Black)
            }
        },
        actions = {
            Box {
                // The row's window bounds are recorded on every layout pass, and each tap flips
                // the menu between open and closed.
                Row(Modifier
                    .onGloballyPositioned { coordinates ->
                        triggerRect = coordinates.boundsInWindow()
                    }
                    .clickable { expanded = !expanded },
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically) {
                    VerticalDivider(Modifier.width(AppDesign.dp_1).fillMaxHeight(), color = Color.Black)
                    Text(
                        text = options[selectedIndex],
                        modifier = Modifier.padding(start = AppDesign.dp_40),
                        style = TextStyle(
                            color = Color.White,
                            fontSize = AppDesign.sp_28,
                            fontWeight = FontWeight.W600
                        )
                    )
                    Icon(
                        painter = painterResource(id = R.drawable.setting_drop_icon),
                        contentDescription = "",
                        tint = Color.White
                    )
                }
                // A negative x offset shifts the fixed-width menu 20 dp left of its anchor row.
                DropdownMenu(
                    expanded = expanded,
                    onDismissRequest = { expanded = false },
                    modifier = Modifier.width(165.dp),
                    offset = DpOffset((-20).dp, 0.dp),
                    containerColor = Color.White){
                    options.forEachIndexed { idx, label ->
                        Box(
                            Modifier.fillMaxWidth()
                                .background(if(idx == selectedIndex) Color(0xFFEAEAEA) else Color.White)
                                .padding(
                                    horizontal = AppDesign.dp_24,
                                    vertical = AppDesign.dp_12
                                )
                        ){
                            // Local selection and menu state are set before the setting is saved
                            // and the locale changed, so the highlight moves and the menu closes
                            // on the next recomposition.
                            Row(modifier = Modifier.wrapContentSize().clickable {
                                selectedIndex = idx
                                expanded = false
                                var newLang: String
                                // Only index 1 selects Chinese; every other index falls back to
                                // English and stores 0.
                                if (selectedIndex == 1) {
                                    newLang = "zh"
                                    settingModel.saveSpLocal(1)
                                } else {
                                    newLang = "en"
                                    settingModel.saveSpLocal(0)
                                }
                                // Locales carry only a language code, with no region. The else
                                // branch is never taken, since newLang is always "en" or "zh"
                                // here.
                                val locale = when (newLang) {
                                    "en" -> java.util.Locale("en")
                                    "zh" -> java.util.Locale("zh")
                                    else -> java.util.Locale("en")
                                }
                                //切换APP的语言
                                changeAppLocale(locale, mainViewModel)
                            }
                                .padding(start = AppDesign.dp_12),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                Icon(
                                    painter = painterResource(id = R.drawable.setting_drop_icon),
                                    contentDescription = "",
                                    tint = Color(0xFFD4D4D4)
                                )
                                Text(text = label, modifier = Modifier.padding(start = AppDesign.dp_20),
                                    style = TextStyle(
                                        color = if(idx == selectedIndex) Color(0xFF6632F4) else Color(0xFF8C8C8C),
                                        fontSize = AppDesign.sp_24,
                                        fontWeight = if(idx == selectedIndex) FontWeight.Bold else FontWeight.Normal
                                    ))}
                        }
                    }
                }
            }
        },
        colors = TopAppBarDefaults.centerAlignedTopAppBarColors(containerColor = Color(0xFF1E1E1E))
    )
}
