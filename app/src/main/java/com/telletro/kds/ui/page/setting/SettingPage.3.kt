/*
 * Builds the settings screen as Compose UI, with every displayed value owned by a model, read from
 * Prefs, or fixed in the code. SettingPage gets one SettingModel and the current density, then
 * stacks the connection, language, style, related-image and other sections in a fixed order. The
 * connection section reads three boolean flows from the main view model and turns each flag into a
 * coloured dot, a connected or disconnected label, and a status pill. SettingBody is a separate
 * card built from Setting rows: two rows that navigate, four switches bound to SettingModel
 * properties, and an order-sync chooser that maps an integer code to a label and back. Switch
 * changes go back only through the model's update methods, so what each control shows depends on
 * the model changing its value.
 */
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
import androidx.compose.foundation.border
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Pin
import androidx.compose.material.icons.filled.PostAdd
import androidx.compose.material.icons.filled.Print
import androidx.compose.material.icons.filled.PrintDisabled
import androidx.compose.material.icons.filled.Wifi
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.ui.draw.clip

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
    // The page is one vertical column on a light grey fill, inset by the design paddings. Sections
    // are centred horizontally and appear top to bottom in the order of the calls below.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFFEEF1F6))
            .padding(horizontal = AppDesign.dp_48, vertical = AppDesign.dp_40),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The connection section takes no arguments because it reads its state from the main view
        // model, not from SettingModel.
        ConnectSettingPage()
        // The language section gets the shared model and density so it can convert its own
        // measured sizes.
        LanguageSettingPage(viewModel, density)
        // The style section gets the same model and density as the language section.
        StyleSettingPage(viewModel, density)
        // The related-image section takes no arguments, so any state it shows comes from inside
        // it.
        RelatedImageSettingPage()
        // The last section needs only the model; no density is passed to it.
        OtherSettingPage(viewModel)
    }
}

/**
 * 通信设置页面UI
 * */
@Composable
private fun ConnectSettingPage() {
    // The connection flags come from the view model supplied through the LocalMainViewModel
    // composition local, not from the SettingModel used by the rest of the page.
    val viewModel = LocalMainViewModel.current
    // Each flow starts from false, so every status shows as disconnected in red until its first
    // value arrives.
    val commState by viewModel.commState.collectAsState(false)
    // The take-out flag drives the take-out block's dot, label and pill.
    val takeMealCommState by viewModel.takeMealCommState.collectAsState(false)
    // The phone flag drives the service block's label, dot and pill in the same way.
    val phoneCommState by viewModel.phoneCommState.collectAsState(false)

    // Section heading shown above the white card, not inside it.
    Text(
        text = stringResource(R.string.setting_communication_text),
        fontSize = AppDesign.sp_28,
        fontWeight = FontWeight.W400,
        color = Color.Black
    )
    Spacer(modifier = Modifier.height(AppDesign.dp_20))

    // A white card with rounded corners holds every connection row below. The grey dividers
    // separate its blocks.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color.White, RoundedCornerShape(AppDesign.dp_10))
    ) {
        Box(
            modifier = Modifier.fillMaxWidth()
        ) {

            // The POS row puts the label at the left edge and the status group at the right.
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
                // The status group is capped at 560 dp wide and pushed to its end, so a long
                // status label cannot spread across the whole row.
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
                    // Gap between the dot and its label. In this row the dot comes first; the
                    // take-out and service rows put the label first.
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
        // Each divider is one design unit high in a light grey. The same pattern repeats between
        // the rows below.
        HorizontalDivider(
            modifier = Modifier
                .fillMaxWidth()
                .height(AppDesign.dp_1),
            color = Color(0xFFDADFE7)
        )
        // This row pairs a label with a value text and arrow. The clickable modifier covers the
        // text and arrow together, so both form one touch target.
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
        // Printer row, laid out the same way as the row above.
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

                // The printer name is fixed text here. No model or flow feeds it.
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
        // Gap between the printer divider and the take-out block.
        Spacer(Modifier.height(AppDesign.dp_20))
        // The take-out block is capped at the dp_200 height, whatever its contents ask for.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(max = AppDesign.dp_200),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Take-out heading: label on the left, status label and dot on the right.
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
                    // This dot has a background colour but no shape, so it draws as a square of
                    // dp_18, unlike the round POS dot.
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
            // Second take-out row: a status pill at the start and a credentials panel taking the
            // rest of the width. The pill's red differs from the dot's red: A52410 here against
            // F0525D.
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
                    // The credentials column fills the panel width and centres its two rows.
                    Column(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        // SSID row: label, then value, with dp_10 between them.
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
                        // Gap between the SSID and password rows.
                        Spacer(Modifier.height(AppDesign.dp_10))
                        // Password row, laid out like the SSID row.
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
        // The spacer, divider and spacer below separate the take-out block from the service block.
        Spacer(Modifier.height(AppDesign.dp_20))
        HorizontalDivider(
            modifier = Modifier
                .fillMaxWidth()
                .height(AppDesign.dp_1),
            color = Color(0xFFDADFE7)
        )
        Spacer(Modifier.height(AppDesign.dp_20))
        // The service block has its own side padding and is capped at dp_200 high, like the
        // take-out block.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = AppDesign.dp_20)
                .heightIn(max = AppDesign.dp_200),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Service heading: label on the left, status button on the right.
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
                // The status label and dot sit inside a TextButton, so they take on the button's
                // content padding and press feedback.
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
                        // Square status dot again, since no shape is given. It turns green when
                        // phoneCommState is true.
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
            // Spacing and a divider separate the heading from the pill and address row.
            Spacer(modifier = Modifier.height(AppDesign.dp_20))
            HorizontalDivider(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(AppDesign.dp_1),
                color = Color(0xFFDADFE7)
            )
            Spacer(modifier = Modifier.height(AppDesign.dp_31))
            // Same layout as the take-out status row: pill first, then a panel using the remaining
            // width.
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
                    // The outer padding is applied first, then the vertical padding, and
                    // weight(1f) lets the column fill the panel's row.
                    Column(
                        modifier = Modifier
                            .padding(horizontal = AppDesign.dp_48)
                            .padding(vertical = AppDesign.dp_20)
                            .weight(1f)
                    ) {

                        // IP row: label, then the address text.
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

                            // The address is fixed text, drawn at sp_20, smaller than its sp_24
                            // label.
                            Text(
                                text = "192.168.23.231",
                                fontSize = AppDesign.sp_20,
                                fontWeight = FontWeight.Bold,
                                color = Color(0xFF1F2320),
                                modifier = Modifier.padding(end = AppDesign.dp_48)

                            )
                        }
                        // Gap between the IP and port rows.
                        Spacer(modifier = Modifier.height(AppDesign.dp_10))
                        // Port row, laid out like the IP row.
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

                            // The port is also fixed text, not read from a model.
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
        // Bottom spacing inside the card after the service block.
        Spacer(Modifier.height(AppDesign.dp_20))
    }
}

/**
 * Settings card that reads and writes SettingModel directly. The two lambdas are run only by the
 * IP and pin rows' onTap. Every other row acts through the model's update methods.
 */
@Suppress("COMPOSE_APPLIER_CALL_MISMATCH")
@Composable
fun SettingBody(
    modifier: Modifier,
    model: SettingModel,
    navigateToIp: () -> Unit,
    navigateToPinCode: () -> Unit
) {

    // Padding comes before the clip, so the 110dp horizontal inset stays outside the card;
    // clipping before the background gives the white fill its rounded top corners, and the border
    // uses the same shape to match.
    Column(
        modifier
            .fillMaxSize()
            .padding(horizontal = 110.dp)
            .clip(
                RoundedCornerShape(
                    topStart = 16.dp,
                    topEnd = 16.dp
                )
            )
            .border(
                width = 1.dp, color = Color(0xFFE4E6E9),
                shape = RoundedCornerShape(
                    topStart = 16.dp,
                    topEnd = 16.dp
                )
            )
            .background(Color.White)
    ) {
        // Read once here and shared by every switch's checked colors.
        val theme = LocalCurrentAppTheme.current
        Setting(
            Icons.Filled.Wifi,
            title = "IP Address",
            subtitle = Prefs.getString("ip", "127.0.0.1"),
            onTap = navigateToIp
        )
        // The pin row has a fixed subtitle and hands control to navigateToPinCode.
        Setting(
            Icons.Filled.Pin,
            title = "Pin code",
            subtitle = "Setup pin code",
            onTap = navigateToPinCode
        )
        // Each switch shows the model's value and only reports changes through the update call, so
        // it stays put unless the model changes that value.
        Setting(Icons.Filled.PrintDisabled, value = model.checkNotifyPrinter, title = "Notify Printer Not Found") {
            // The Setting row and its Switch read the same model property, so the row's value and
            // the switch position match.
            Switch(checked = model.checkNotifyPrinter, onCheckedChange = {
                model.updateCheckNotifyPrinter(it)
            },
                colors = SwitchDefaults.colors(
                    checkedTrackColor = theme.buttonColor,
                    checkedIconColor = theme.buttonColor,
                    checkedThumbColor = Color.White
                )
            )
        }
        // A5 bill switch, built the same way: checked comes from asA5Bill, and changes go to
        // updateAsA5Bill.
        Setting(Icons.Filled.Print, value = model.asA5Bill, title = "Print Bill in A5 Size") {
            Switch(checked = model.asA5Bill, onCheckedChange = {
                model.updateAsA5Bill(it)
            },
                colors = SwitchDefaults.colors(
                    checkedTrackColor = theme.buttonColor,
                    checkedIconColor = theme.buttonColor,
                    checkedThumbColor = Color.White
                )
            )
        }
        // Thermal printing switch, bound to printThermalWidget through updateThermalWidget.
        Setting(Icons.Filled.Print, value = model.printThermalWidget, title = "Print on Thermal") {
            Switch(checked = model.printThermalWidget, onCheckedChange = {
                model.updateThermalWidget(it)
            },
                colors = SwitchDefaults.colors(
                    checkedTrackColor = theme.buttonColor,
                    checkedIconColor = theme.buttonColor,
                    checkedThumbColor = Color.White
                )
            )
        }
        // Reprint switch, bound to reprintPastOrders through updateReprintPastOrders.
        Setting(Icons.Filled.Print, value = model.reprintPastOrders, title = "Reprint past order") {
            Switch(checked = model.reprintPastOrders, onCheckedChange = {
                model.updateReprintPastOrders(it)
            },
                colors = SwitchDefaults.colors(
                    checkedTrackColor = theme.buttonColor,
                    checkedIconColor = theme.buttonColor,
                    checkedThumbColor = Color.White
                )
            )
        }

        // Unlike the switch rows, this row passes no value, so Setting shows only the title, the
        // subtitle and the chooser below.
        Setting(Icons.Filled.PostAdd, title = "Order Sync", subtitle = "Custom order syncing from tablet") {

            // orderSync codes: 0 -> "12", 1 -> "36", 2 -> "24"
            var value = if (model.orderSync==2){
                "24"
            }else if (model.orderSync==1){
                "36"
            }else "12"
            // The label passed here must be one of "12", "24" or "36" for the callback below to
            // map it back to the same code; any orderSync value other than 1 or 2 is shown as
            // "12".
            before_after_switch(modifier = Modifier
                .height(60.dp)
                .padding(4.dp),value) {
                // The inverse of the display mapping: "12" gives 0, "24" gives 2, and any other
                // label, including "36", gives 1.
                model.updateOrderSync(if ("12"==it){
                    0
                }else if ("24"==it){
                    2
                }else {
                    // Worked round trip: orderSync 1 shows "36" and picking "36" writes 1 back. An
                    // unexpected code such as 5 shows "12", and picking "12" writes 0, replacing
                    // it.
                    1
                })
            }
        }
    }
}
