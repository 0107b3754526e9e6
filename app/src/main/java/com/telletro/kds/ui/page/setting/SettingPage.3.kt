package com.telletro.kds.ui.page.setting

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.telletro.kds.R
import com.telletro.kds.control.viewmodel.SettingModel
import com.telletro.kds.ui.state.LocalMainViewModel
import com.telletro.kds.ui.theme.AppDesign
import com.telletro.kds.ui.widget.CustomDropMenuContentOld

/**
 * 设置界面
 * */
@Composable
fun SettingPage() {
    // viewModel() returns the instance kept by the nearest ViewModelStoreOwner. Recompositions
    // therefore reuse one SettingModel, and its state survives them.
    val viewModel: SettingModel = viewModel(factory = ViewModelFactory)

    // Density is read once here and passed down, so the language and style sections convert
    // measured pixels into dp the same way.
    val density = LocalDensity.current
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFFEEF1F6))
            .padding(horizontal = AppDesign.dp_48, vertical = AppDesign.dp_40),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        ConnectSettingPage()
        LanguageSettingPage(viewModel, density)
        StyleSettingPage(viewModel, density)
        RelatedImageSettingPage()
        OtherSettingPage(viewModel)
    }
}

/**
 * 通信设置页面UI
 * */
@Composable
private fun ConnectSettingPage() {
    val viewModel = LocalMainViewModel.current
    // Each flow starts from false, so every status shows as disconnected in red until its first
    // value arrives.
    val commState by viewModel.commState.collectAsState(false)
    val takeMealCommState by viewModel.takeMealCommState.collectAsState(false)
    val phoneCommState by viewModel.phoneCommState.collectAsState(false)

    Text(
        text = stringResource(R.string.setting_communication_text),
        fontSize = AppDesign.sp_28,
        fontWeight = FontWeight.W400,
        color = Color.Black
    )
    Spacer(modifier = Modifier.height(AppDesign.dp_20))

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color.White, RoundedCornerShape(AppDesign.dp_10))
    ) {
        Box(
            modifier = Modifier.fillMaxWidth()
        ) {

            Row(
                modifier = Modifier.fillMaxWidth().padding(vertical = AppDesign.dp_30),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = stringResource(R.string.communication_setting_text),
                    fontSize = AppDesign.sp_28,
                    fontWeight = FontWeight.Bold,
                    color = Color.Black
                )
                Row(
                    modifier = Modifier.widthIn(max = 560.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.End
                ) {
                    // The dot is green when commState is true and red otherwise. The text beside
                    // it reads the same flag, so the two always agree.
                    Box(
                        modifier = Modifier
                            .size(18.dp)
                            .background(
                                color = if (commState) {
                                    Color(0xFF0BC169)
                                } else {
                                    Color(0xFFF0525D)
                                }, shape = CircleShape
                            )
                    )
                    Spacer(Modifier.width(AppDesign.dp_20))
                    Text(
                        text = stringResource(id = if (commState) R.string.pos_connect_text else R.string.pos_cut_conncet_text),
                        fontSize = AppDesign.sp_28,
                        fontWeight = FontWeight.Bold,
                        color = Color.Black
                    )

                }
            }
        }
        HorizontalDivider(
            modifier = Modifier
                .fillMaxWidth()
                .height(AppDesign.dp_1),
            color = Color(0xFFDADFE7)
        )
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = AppDesign.dp_20, vertical = AppDesign.dp_30),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = stringResource(R.string.communication_setting_normal_text),
                fontSize = AppDesign.sp_28,
                fontWeight = FontWeight.Bold,
                color = Color.Black
            )
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.End,
                modifier = Modifier.clickable(
                    onClick = {
                    }
                )
            ) {

                Text(
                    text = stringResource(R.string.communication_setting_return_text),
                    fontSize = AppDesign.sp_28,
                    fontWeight = FontWeight.Bold,
                    color = Color.Black
                )
                Spacer(modifier = Modifier.width(AppDesign.dp_20))
                Image(
                    painter = painterResource(R.drawable.arrow_gray_right), contentDescription = ""
                )

            }
        }
        HorizontalDivider(
            modifier = Modifier
                .fillMaxWidth()
                .height(AppDesign.dp_1),
            color = Color(0xFFDADFE7)
        )
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = AppDesign.dp_20, vertical = AppDesign.dp_30),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = stringResource(R.string.setting_print_device_text),
                fontSize = AppDesign.sp_28,
                fontWeight = FontWeight.Bold,
                color = Color.Black
            )
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.End,
                modifier = Modifier.clickable(
                    onClick = {
                    }
                )
            ) {

                Text(
                    text = "WPRT-P-III",
                    fontSize = AppDesign.sp_28,
                    fontWeight = FontWeight.Bold,
                    color = Color.Black
                )
                Spacer(modifier = Modifier.width(AppDesign.dp_20))
                Image(
                    painter = painterResource(R.drawable.arrow_gray_right), contentDescription = ""
                )

            }
        }
        HorizontalDivider(
            modifier = Modifier
                .fillMaxWidth()
                .height(AppDesign.dp_1),
            color = Color(0xFFDADFE7)
        )
        Spacer(Modifier.height(AppDesign.dp_20))
        // The take-out block is capped at the dp_200 height, whatever its contents ask for.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(max = AppDesign.dp_200),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = AppDesign.dp_20),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = stringResource(R.string.communication_setting_takeout_text),
                    fontSize = AppDesign.sp_28,
                    fontWeight = FontWeight.Bold,
                    color = Color.Black
                )
                Row(
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = stringResource(id = if (takeMealCommState) R.string.pos_connect_text else R.string.pos_cut_conncet_text),
                        fontSize = AppDesign.sp_28,
                        fontWeight = FontWeight.Bold,
                        color = Color.Black
                    )
                    Spacer(Modifier.width(AppDesign.dp_20))
                    Box(
                        modifier = Modifier
                            .size(AppDesign.dp_18)
                            .background(
                                color = if (takeMealCommState) Color(0xFF0BC169) else Color(
                                    0xFFF0525D
                                )
                            )
                    )
                }
            }
            HorizontalDivider(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(AppDesign.dp_1),
                color = Color(0xFFDADFE7)
            )
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = AppDesign.dp_31, bottom = AppDesign.dp_32),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The first padding sits outside the background and acts as a margin. The second
                // sits inside it and sizes the round pill around the text.
                Box(
                    modifier = Modifier
                        .padding(start = AppDesign.dp_75, end = AppDesign.dp_20)
                        .background(
                            if (takeMealCommState) Color(0xFF0BC169) else Color(0xFFA52410),
                            CircleShape
                        )
                        .padding(vertical = AppDesign.dp_16, horizontal = AppDesign.dp_48),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = stringResource(id = if (takeMealCommState) R.string.scan_play_text else R.string.scan_error_text),
                        fontSize = AppDesign.sp_28,
                        fontWeight = FontWeight.Bold,
                        color = Color.White
                    )
                }
                // weight(1f) gives this panel all the row width left after the status pill. Its
                // height stays between 80 and 200 in AppDesign units.
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .heightIn(min = AppDesign.dp_80, max = AppDesign.dp_200)
                        .background(Color(0xFFEBEEF3), RoundedCornerShape(AppDesign.dp_10)),
                    contentAlignment = Alignment.Center
                ) {
                    Column(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(AppDesign.dp_10)
                        ) {

                            Text(
                                text = stringResource(R.string.take_meal_ssid_text),
                                fontSize = AppDesign.sp_24,
                                fontWeight = FontWeight.Bold,
                                color = Color(0xFF1F2330)
                            )
                            // weight(1f) limits the value to the width left after the label, and
                            // the end padding keeps it clear of the panel edge.
                            Text(
                                text = "BS-TVQA()",
                                fontSize = AppDesign.sp_24,
                                fontWeight = FontWeight.Bold,
                                color = Color(0xFF1F2320),
                                modifier = Modifier
                                    .weight(1f)
                                    .padding(end = AppDesign.dp_100)
                            )
                        }
                        Spacer(Modifier.height(AppDesign.dp_10))
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(AppDesign.dp_10)
                        ) {
                            Text(
                                text = stringResource(R.string.take_meal_password_text),
                                fontSize = AppDesign.sp_24,
                                fontWeight = FontWeight.Bold,
                                color = Color(0xFF1F2320)
                            )
                            // A long value is cut with an ellipsis instead of wrapping. weight(1f)
                            // limits it to the width left after the label.
                            Text(
                                text = "123456",
                                fontSize = AppDesign.sp_24,
                                fontWeight = FontWeight.Bold,
                                color = Color(0xFF1F2320),
                                overflow = TextOverflow.Ellipsis,
                                modifier = Modifier
                                    .weight(1f)
                                    .padding(end = AppDesign.dp_100)
                            )
                        }
                    }
                }
            }
        }
        Spacer(Modifier.height(AppDesign.dp_20))
        HorizontalDivider(
            modifier = Modifier
                .fillMaxWidth()
                .height(AppDesign.dp_1),
            color = Color(0xFFDADFE7)
        )
        Spacer(Modifier.height(AppDesign.dp_20))
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = AppDesign.dp_20)
                .heightIn(max = AppDesign.dp_200),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = stringResource(R.string.communication_setting_service_text),
                    fontSize = AppDesign.sp_28,
                    fontWeight = FontWeight.Bold,
                    color = Color.Black
                )
                TextButton(onClick = {}) {

                    Row(
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(
                            text = stringResource(if (phoneCommState) R.string.pos_connect_text else R.string.pos_cut_conncet_text),
                            fontSize = AppDesign.sp_28,
                            fontWeight = FontWeight.Bold,
                            color = Color.Black
                        )
                        Spacer(modifier = Modifier.width(AppDesign.dp_20))
                        Box(
                            modifier = Modifier
                                .size(AppDesign.dp_18)
                                .background(
                                    color = if (phoneCommState) Color(0xFF0BC169) else Color(
                                        0xFFF0525D
                                    )
                                )
                        )

                    }
                }
            }
            Spacer(modifier = Modifier.height(AppDesign.dp_20))
            HorizontalDivider(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(AppDesign.dp_1),
                color = Color(0xFFDADFE7)
            )
            Spacer(modifier = Modifier.height(AppDesign.dp_31))
            Row(
                modifier = Modifier
                    .fillMaxWidth(),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The first padding sits outside the background and acts as a margin. The second
                // pads the pill around its text.
                Box(
                    modifier = Modifier

                        .padding(start = AppDesign.dp_75, end = AppDesign.dp_20)
                        .background(
                            color = if (phoneCommState) Color(0xFF0BC169) else Color(
                                0xFFA52410
                            ), CircleShape
                        )
                        .padding(horizontal = AppDesign.dp_48, vertical = AppDesign.dp_16),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = stringResource(id = if (phoneCommState) R.string.scan_play_text else R.string.scan_error_text),
                        fontSize = AppDesign.sp_28,
                        fontWeight = FontWeight.Bold,
                        color = Color.White
                    )
                }
                // weight(1f) gives the address panel all the width left after the status pill.
                Row(
                    modifier = Modifier
                        .weight(1f)
                        .heightIn(min = AppDesign.dp_80, max = AppDesign.dp_200)
                        .background(
                            Color(0xFFEBEEF3),
                            RoundedCornerShape(AppDesign.dp_10)
                        ),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Column(
                        modifier = Modifier
                            .padding(horizontal = AppDesign.dp_48)
                            .padding(vertical = AppDesign.dp_20)
                            .weight(1f)
                    ) {

                        Row(
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.SpaceBetween
                        ) {
                            Text(
                                text = stringResource(R.string.service_setting_ip_text),
                                fontSize = AppDesign.sp_24,
                                fontWeight = FontWeight.Bold,
                                color = Color(0xFF1F2320),
                            )

                            Text(
                                text = "192.168.23.231",
                                fontSize = AppDesign.sp_20,
                                fontWeight = FontWeight.Bold,
                                color = Color(0xFF1F2320),
                                modifier = Modifier.padding(end = AppDesign.dp_48)

                            )
                        }
                        Spacer(modifier = Modifier.height(AppDesign.dp_10))
                        Row(
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.SpaceBetween,

                            ) {
                            Text(
                                text = stringResource(R.string.service_setting_port_text),
                                fontSize = AppDesign.sp_24,
                                fontWeight = FontWeight.Bold,
                                color = Color(0xFF1F2320),
                            )

                            Text(
                                text = "143235",
                                fontSize = AppDesign.sp_20,
                                fontWeight = FontWeight.Bold,
                                color = Color(0xFF1F2320),
                                modifier = Modifier.padding(end = AppDesign.dp_48)

                            )
                        }

                    }

                }

            }

        }
        Spacer(Modifier.height(AppDesign.dp_20))
    }
}

/**
 * 语言设置界面ui
 *
 * */
@Composable
fun LanguageSettingPage(settingModel: SettingModel, density: Density = LocalDensity.current) {
    // Texts in this section are read from this Resources object instead of through stringResource.
    // They therefore follow whatever Resources the main view model currently holds.
    val resources = LocalMainViewModel.current.resources.value

    // Keyed on resources, so both labels are rebuilt when the main view model hands out a
    // different Resources object.
    val languageList = remember(resources) {
        // Order matters: index 0 is the single-language entry and index 1 the bilingual one. The
        // first-language label and the secondary-language row both test the index against these
        // positions.
        listOf(
            resources.getString(R.string.single_langugae_text),
            resources.getString(R.string.bilingual_text)
        )
    }
    var isLanguageTypeExpand by remember { mutableStateOf(false) }
    // Must always hold a valid index into languageList; the value is read directly as a list index
    // below.
    val languageTypeIndex by settingModel.languageTypeSelectIndex.collectAsState()

    // Index 0 is the language_en entry and index 1 the language_cn entry. The secondary-language
    // row assumes exactly these two entries in this order.
    val langueageNameList = remember {
        listOf(
            resources.getString(R.string.language_en),
            resources.getString(R.string.language_cn)
        )
    }
    var isLanguageFirstTypeExpand by remember { mutableStateOf(false) }
    val languageFirstTypeIndex by settingModel.languageFirstTypeSelectIndex.collectAsState()

    // 行宽与下拉菜单宽度，用于把下拉菜单对齐到行的右侧
    var rowWidth by remember { mutableStateOf(0.dp) }
    // Both menu widths start at 0dp and are filled in only after each menu has been measured while
    // open.
    var languageTypeMenuWidth by remember { mutableStateOf(0.dp) }
    var languageFirstTypeMenuWidth by remember { mutableStateOf(0.dp) }

    Column(
        modifier = Modifier.fillMaxSize()
    ) {
        Text(
            text = resources.getString(R.string.language_settings_text_normal),
            style = TextStyle(
                color = Color.Black,
                fontSize = AppDesign.sp_28,
                fontWeight = FontWeight.W400
            )
        )
        Spacer(modifier = Modifier.height(AppDesign.dp_20))
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(Color.White, RoundedCornerShape(AppDesign.dp_10))
        ) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .onSizeChanged {
                        // onSizeChanged reports pixels, so the width is turned into dp with the
                        // density passed in. For example, 1600px at a density of 2.0 gives 800dp.
                        rowWidth = with(density) { it.width.toDp() }
                    }
            ) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable {
                            // clickable comes before padding, so the padded area is part of the
                            // tap target. Each tap flips the menu between open and closed.
                            isLanguageTypeExpand = !isLanguageTypeExpand
                        }
                        .padding(PaddingValues(horizontal = AppDesign.dp_20, vertical = AppDesign.dp_30)),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = resources.getString(R.string.language_type_text),
                        style = TextStyle(
                            color = Color.Black,
                            fontSize = AppDesign.sp_28,
                            fontWeight = FontWeight.Bold
                        )
                    )
                    Row(
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // languageTypeIndex must be 0 or 1. Any other value coming from the model
                        // throws IndexOutOfBoundsException here.
                        Text(
                            text = languageList[languageTypeIndex],
                            style = TextStyle(
                                color = Color.Black,
                                fontSize = AppDesign.sp_28,
                                fontWeight = FontWeight.Bold
                            )
                        )
                        Image(
                            painter = painterResource(R.drawable.arrow_gray_right),
                            contentDescription = "",
                            modifier = Modifier.size(AppDesign.dp_40)
                        )
                    }
                }
                // The x offset rowWidth - languageTypeMenuWidth moves the menu so its right edge
                // meets the row's right edge. For a 1000dp row and a 300dp menu the offset is
                // 700dp. Before the menu has been measured its width is still 0dp, so the first
                // frame uses the full row width as the offset.
                DropdownMenu(
                    expanded = isLanguageTypeExpand,
                    onDismissRequest = {
                        isLanguageTypeExpand = false
                    },
                    modifier = Modifier
                        .widthIn(max = 440.dp)
                        .onSizeChanged {
                            // The size is read after widthIn, so the width that feeds the offset
                            // is already capped at 440dp.
                            languageTypeMenuWidth = with(density) {
                                it.width.toDp()
                            }
                        },
                    offset = DpOffset(rowWidth - languageTypeMenuWidth, 0.dp),
                    containerColor = Color.White
                ) {
                    CustomDropMenuContentOld(
                        stringList = languageList,
                        selectIndex = languageTypeIndex
                    ) {
                        // The menu is closed first, then the chosen index is handed to the model.
                        // The displayed text changes only once languageTypeSelectIndex emits the
                        // new value.
                        isLanguageTypeExpand = false
                        settingModel.updateLanguageTypeSelectIndex(it)

                    }

                }
            }
            HorizontalDivider(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(AppDesign.dp_1),
                color = Color(0xFFD7D7D7)
            )
            Box(
                modifier = Modifier
            ) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable {
                            isLanguageFirstTypeExpand = !isLanguageFirstTypeExpand
                        }
                        .padding(PaddingValues(horizontal = AppDesign.dp_20, vertical = AppDesign.dp_30)),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {

                    // With the single-language type (index 0) the row is labelled with
                    // language_text. With the bilingual type it is labelled with
                    // first_language_text.
                    Text(
                        text = resources.getString(if (languageTypeIndex == 0) R.string.language_text else R.string.first_language_text),
                        style = TextStyle(
                            color = Color.Black,
                            fontSize = AppDesign.sp_28,
                            fontWeight = FontWeight.Bold
                        )
                    )
                    Row(
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // languageFirstTypeIndex must be 0 or 1 to index the two language names.
                        // Any other value throws IndexOutOfBoundsException here.
                        Text(
                            text = langueageNameList[languageFirstTypeIndex],
                            style = TextStyle(
                                color = Color.Black,
                                fontSize = AppDesign.sp_28,
                                fontWeight = FontWeight.Bold
                            )
                        )
                        Image(
                            painter = painterResource(R.drawable.arrow_gray_right),
                            contentDescription = "",
                            modifier = Modifier.size(AppDesign.dp_40)
                        )
                    }
                }
                // This Box records no size of its own. The offset reuses rowWidth from the
                // language type row above, which holds only while both rows fill the same Column
                // width.
                DropdownMenu(
                    expanded = isLanguageFirstTypeExpand,
                    onDismissRequest = {
                        isLanguageFirstTypeExpand = false
                    },
                    modifier = Modifier
                        .widthIn(max = 440.dp)
                        .onSizeChanged {
                            // The size is read after widthIn, so the width that feeds the offset
                            // is already capped at 440dp.
                            languageFirstTypeMenuWidth = with(density) {
                                it.width.toDp()
                            }
                        },
                    offset = DpOffset(rowWidth - languageFirstTypeMenuWidth, 0.dp),
                    containerColor = Color.White
                ) {
                    CustomDropMenuContentOld(
                        stringList = langueageNameList,
                        selectIndex = languageFirstTypeIndex
                    ) {
                        // The menu is closed first, then the chosen index is handed to the model.
                        // The displayed name and the secondary language follow once
                        // languageFirstTypeSelectIndex emits.
                        isLanguageFirstTypeExpand = false
                        settingModel.updateLanguageFirstTypeSelectIndex(it)
                    }

                }
            }
            HorizontalDivider(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(AppDesign.dp_1),
                color = Color(0xFFD7D7D7)
            )
            // Only the bilingual type (index 1) has a secondary language. AnimatedVisibility
            // slides this row in and out when the type changes.
            AnimatedVisibility(visible = languageTypeIndex == 1) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(PaddingValues(horizontal = AppDesign.dp_20, vertical = AppDesign.dp_30)),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = resources.getString(R.string.secondary_language_text),
                        style = TextStyle(
                            color = Color.Black,
                            fontSize = AppDesign.sp_28,
                            fontWeight = FontWeight.Bold
                        )
                    )
                    Row(
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // The secondary language is whichever of the two names is not the first
                        // language. A first index of 0 shows entry 1, and any other index shows
                        // entry 0, so this relies on the list holding exactly two names.
                        Text(
                            text = if (languageFirstTypeIndex == 0) langueageNameList[1] else langueageNameList[0],
                            style = TextStyle(
                                color = Color.Black,
                                fontSize = AppDesign.sp_28,
                                fontWeight = FontWeight.Bold
                            )
                        )

                        // This row opens no menu. An empty 40dp box takes the place of the arrow
                        // image that the rows above show, so the value text sits at the same
                        // position.
                        Box(modifier = Modifier.width(40.dp))
                    }
                }

            }
        }
    }
}
