/*
 * Builds the home screen: a black scaffold whose top bar and body both show one of two paged
 * lists, chosen by the selectPageIndex flow in HomeUiStateViewModel. HomePage makes one pager
 * state per list from the view model's current and total page counts. It turns the selected index
 * into two fading alpha values and hands all of this to HomePageContent and HomePageBody, whose
 * return values fill the scaffold slots. HomeTopBar reads the same index and page counters to pick
 * which list the arrows, page label and tab highlight describe, and sends every user action back
 * through the callbacks it is given. Loading state and elapsed-time text come from flows on the
 * same view model.
 */
package com.telletro.kds.ui.page.home

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.telletro.kds.R
import com.telletro.kds.control.viewmodel.HomeOrderViewModel
import com.telletro.kds.control.viewmodel.HomeUiStateViewModel
import com.telletro.kds.data.constants.DataLoadState
import com.telletro.kds.ui.state.LocalMainViewModel
import com.telletro.kds.ui.style.ThemeColor
import com.telletro.kds.ui.theme.AppDesign
import com.telletro.kds.ui.widget.HomeTopBarDivider
import com.telletro.kds.ui.widget.modifier.stableClickable
import kotlinx.coroutines.CoroutineScope

/**
 * Entry composable for the home screen. Both view models and the scope default to instances scoped
 * to the current ViewModelStoreOwner and composition, so callers usually pass only the two
 * navigation callbacks.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun HomePage(
    navigateToSetting: () -> Unit,
    exit: () -> Unit,
    vmHome: HomeUiStateViewModel = viewModel(),
    vmOrder: HomeOrderViewModel = viewModel(),
    scope: CoroutineScope = rememberCoroutineScope(),
) {
    // Pager for the list shown when the index is 0. initialPage is only read when the state is
    // first created, so later changes to processingCurrentPage do not move it. The pageCount
    // lambda is re-read each time, so a change in processingTotalPages shows up without recreating
    // the state.
    val pagerStateA = rememberPagerState(
        initialPage = vmHome.processingCurrentPage,
        pageCount = { vmHome.processingTotalPages }
    )

    // Pager for the list shown when the index is 1, built the same way from the history counters,
    // so each list keeps its own page position.
    val pagerStateB = rememberPagerState(
        initialPage = vmHome.historyCurrentPage,
        pageCount = { vmHome.historyTotalPages }
    )

    // Flag set by the view model when the screen should be left; it is observed as Compose state
    // so the effect below can react to it.
    val pinCodeBack = vmHome.isBackPinCode.collectAsState()
    // Selected list index shared by the whole screen. 0 selects the first list and 1 the second,
    // as the alpha targets below show.
    val processOrRecall = vmHome.selectPageIndex.collectAsState()

    // The effect restarts whenever the flag changes. After exit() it resets the flag to false, so
    // a later true is a new key and fires again. If the flag stayed true, setting it to true again
    // would not restart the effect and exit would not run.
    LaunchedEffect(pinCodeBack.value) {
        // A false value, including the initial one, does nothing, so composing the screen never
        // exits by itself.
        if (pinCodeBack.value) {
            exit()
            vmHome.updateBackPinCode(false)
        }
    }

    // Cross-fade over 500 ms: with index 0, alphaA heads to 1 and alphaB to 0. Switching to 1
    // swaps them. Any other index fades both lists to 0.
    val alphaA = animateFloatAsState(
        targetValue = if (processOrRecall.value == 0) 1f else 0f,
        animationSpec = tween(500)
    )
    val alphaB = animateFloatAsState(
        targetValue = if (processOrRecall.value == 1) 1f else 0f,
        animationSpec = tween(500)
    )

    // HomePageContent and HomePageBody return values that are invoked at once, the body one with
    // the scaffold's inner padding. The two calls take their arguments in different orders
    // (vmOrder first in one, vmHome first in the other), so check each parameter list when editing
    // them.
    Scaffold(
        topBar = {
            HomePageContent(
                vmOrder,
                vmHome,
                navigateToSetting,
                processOrRecall,
                scope,
                pagerStateA,
                pagerStateB
            )()
        },
        containerColor = Color.Black,
        content = {
            HomePageBody(
                vmHome,
                vmOrder,
                pagerStateA,
                navigateToSetting,
                processOrRecall,
                pagerStateB,
                alphaA,
                alphaB
            )(it)
        }
    )

}


/**
 * Top bar row: title, filter menu, two list tabs, refresh, settings, page arrows with a page
 * label, and an elapsed-time text. It holds no paging logic of its own; prev, next, refresh and
 * tab switches only call the lambdas passed in.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun HomeTopBar(
    vmHome: HomeUiStateViewModel,
    vmOrder: HomeOrderViewModel,
    navigateToProcess: () -> Unit,
    navigateToRecall: () -> Unit,
    navigateToSetting: () -> Unit,
    goToPrevPage: () -> Unit,
    goToNextPage: () -> Unit,
    doRefresh: () -> Unit,

    ) {
    // Strings are looked up through the Resources held by the main view model, not the
    // composition's own, so labels follow whatever resources that view model currently exposes.
    val resources = LocalMainViewModel.current.resources.value
    val processOrRecall = vmHome.selectPageIndex.collectAsState()
    // True only for index 0; any other index highlights the recall tab instead.
    val isSelectProcess = remember {
        derivedStateOf {
            processOrRecall.value == 0

        }
    }

    // rememberSaveable keeps the menu open across configuration changes. The state object itself
    // goes to the dropdown content so that code can close the menu. The delegate below reads and
    // writes that same state.
    val expandedState = rememberSaveable { mutableStateOf(false) }
    var expanded by expandedState
    // The derived values in this block are wrapped in remember with no keys. They are recomputed
    // only when a snapshot state read inside them changes, so the view model's page counters must
    // be observable for the arrows to update.
    val leftBgColor by remember {
        derivedStateOf {
            if (processOrRecall.value == 0) {
                // The left arrow is active when the selected list is past its first page. On page
                // 0 it gets the dimmed background; from page 1 on, the active one.
                if (vmHome.processingCurrentPage > 0) Color(0xFF1E1E1E) else Color(0xFF5E5E5E)
            } else {
                if (vmHome.historyCurrentPage > 0) Color(0xFF1E1E1E) else Color(0xFF5E5E5E)
            }
        }
    }

    val leftIconColor by remember {
        derivedStateOf {
            if (processOrRecall.value == 0) {
                // Icon tint follows the same test as the background, so the arrow's look and its
                // enabled state never disagree.
                if (vmHome.processingCurrentPage > 0) Color.White else Color(0xFF404040)
            } else {
                if (vmHome.historyCurrentPage > 0) Color.White else Color(0xFF404040)
            }
        }
    }
    // Gates the left click. With current page 0 the click is ignored, so the page index cannot go
    // below 0 from here.
    val leftEnabled by remember {
        derivedStateOf {
            if (processOrRecall.value == 0) vmHome.processingCurrentPage > 0
            else vmHome.historyCurrentPage > 0
        }
    }

    // 右侧箭头状态
    val rightBgColor by remember {
        // The right arrow is active while a page exists after the current one. Example: total 3
        // and current 1 gives 2 < 3, active. Current 2 gives 3 < 3, dimmed. Total 0 and current 0
        // gives 1 < 0, dimmed.
        derivedStateOf {

            if (processOrRecall.value == 0)
                if (vmHome.processingCurrentPage + 1 < vmHome.processingTotalPages) Color(
                    0xFF1E1E1E
                ) else Color(0xFF5E5E5E)
            else
                if (vmHome.historyCurrentPage + 1 < vmHome.historyTotalPages) Color(
                    0xFF1E1E1E
                ) else Color(0xFF5E5E5E)
        }
    }

    val rightIconColor by remember {
        derivedStateOf {
            if (processOrRecall.value == 0) {
                // Same next-page test as the background, for the icon tint.
                if (vmHome.processingCurrentPage + 1 < vmHome.processingTotalPages) Color.White else Color(0xFF404040)
            } else {
                if (vmHome.historyCurrentPage + 1 < vmHome.historyTotalPages) Color.White else Color(0xFF404040)
            }
        }
    }
    // Gates the right click with the same test, so the last page cannot advance.
    val rightEnabled by remember {
        derivedStateOf {
            if (processOrRecall.value == 0) vmHome.processingCurrentPage + 1 < vmHome.processingTotalPages
            else vmHome.historyCurrentPage + 1 < vmHome.historyTotalPages
        }
    }

    // Shows a 1-based page number over the total, e.g. current 0 of 3 pages gives "1/3". An empty
    // list with 0 total pages shows "1/0".
    val pageText by remember {
        derivedStateOf {
            if (processOrRecall.value == 0)
                "${vmHome.processingCurrentPage + 1}/${vmHome.processingTotalPages}"
            else
                "${vmHome.historyCurrentPage + 1}/${vmHome.historyTotalPages}"


        }
    }

    // Refresh is allowed only in DataLoadState.Idle; every other state counts as loading for the
    // button, its icon and its label.
    val loadState = vmHome.stateLoadData.collectAsState()
    // Preformatted text shown as-is at the right end of the bar.
    val homeTimePassed = vmHome.homeTimePassed.collectAsState()
    // The spin runs all the time; the refresh icon applies it only while not Idle. Otherwise the
    // icon is drawn at 0 degrees.
    val infiniteTransition = rememberInfiniteTransition(label = "")
    // One full turn every 1900 ms at constant speed, jumping back to 0 at the end of each turn.
    val rotation = infiniteTransition.animateFloat(
        initialValue = 0f,
        targetValue = 360f, // 旋转一周360度
        animationSpec = infiniteRepeatable(
            animation = tween(
                durationMillis = 1900, // 旋转一周的时长，单位毫秒
                easing = LinearEasing
            ),
            repeatMode = RepeatMode.Restart
        ), label = ""
    )

    // Title and navigation icon are left empty, so all content sits in the actions row. The first
    // box takes weight 1f, which pushes every later item to the right edge.
    CenterAlignedTopAppBar(
        title = { },
        modifier = Modifier
            .height(AppDesign.dp_68)
            .border(AppDesign.dp_2, Color.Black),
        navigationIcon = { /* do nothing */ },
        actions = {
            Box(
                modifier = Modifier
                    .weight(1f)
                    .padding(horizontal = 20.dp),
                contentAlignment = Alignment.CenterStart
            ) {
                // App title, drawn at a fixed 38 sp instead of the AppDesign sizes used by the
                // rest of the bar.
                Text(
                    text = resources.getString(R.string.app_title_name),
                    style = TextStyle(
                        color = Color.White,
                        fontSize = 38.sp,
                        fontWeight = FontWeight.Bold,
                        letterSpacing = 3.sp,
                    ),
                )
            }

            HomeTopBarDivider()

            Box(
                modifier = Modifier,
                contentAlignment = Alignment.TopStart,
            ) {
                // The filter button is tinted while its menu is open. Opening calls
                // initTempSelection before expanded turns true, so the menu starts from a fresh
                // temporary selection. Clicking again while open just closes the menu and does not
                // reset anything.
                Row(
                    modifier = Modifier
                        .fillMaxHeight()
                        .background(
                            if (expanded) {
                                Color(0xFF373366)
                            } else Color.Transparent
                        )
                        .stableClickable {
                            // Only on the closed-to-open transition; the toggle below runs in both
                            // directions.
                            if (!expanded) {
                                vmHome.initTempSelection()
                            }
                            expanded = !expanded
                        }
                        .padding(horizontal = 71.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = resources.getString(R.string.filter_text),
                        style = TextStyle(
                            color = Color.White,
                            fontSize = AppDesign.sp_20,
                            fontWeight = FontWeight.Bold
                        ),
                    )
                    Spacer(Modifier.width(AppDesign.dp_12))
                    Icon(
                        modifier = Modifier.size(AppDesign.dp_14),
                        tint = Color.White,
                        painter = painterResource(id = R.drawable.arrow_down_icons_white),
                        contentDescription = ""
                    )
                }


                // Dismissing from outside only closes the menu. It does not call
                // initTempSelection. The menu content also gets the expanded state, so a confirmed
                // selection closes the menu.
                DropdownMenu(
                    expanded = expanded,
                    onDismissRequest = { expanded = false },
                    shape = RoundedCornerShape(5.dp),
                    containerColor = Color(0xFF404040),
                    content = {
                        with(HomeTopBarDropdownContent(vmHome, expandedState)) { invoke() }
                    }
                )
            }


            HomeTopBarDivider()

            Row(
                modifier = Modifier
                    .fillMaxHeight()
                    .background(
                        if (isSelectProcess.value) {
                            // The first-list tab is highlighted with the theme color exactly when
                            // index 0 is selected.
                            ThemeColor
                        } else {
                            Color.Transparent
                        }
                    )
                    .clickable { navigateToProcess() }
                    .padding(horizontal = 21.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Icon(
                    modifier = Modifier.size(AppDesign.dp_27),
                    tint = Color.White,
                    painter = painterResource(id = R.drawable.processing_icons),
                    contentDescription = ""
                )
                Spacer(Modifier.width(AppDesign.dp_13))
                Text(
                    text = resources.getString(R.string.processing_text),
                    style = TextStyle(
                        color = Color.White,
                        fontSize = AppDesign.sp_20,
                        fontWeight = FontWeight.Bold
                    ),
                )
                // The count comes from the order view model's processingOrders list, not from the
                // paging counters, so it shows the whole list size and not the current page's
                // size.
                Text(
                    text = "(${vmOrder.processingOrders.size})",
                    style = TextStyle(
                        color = Color.White,
                        fontSize = AppDesign.sp_20,
                        fontWeight = FontWeight.Bold
                    ),
                )
            }

            HomeTopBarDivider()

            Row(
                modifier = Modifier
                    .fillMaxHeight()
                    .background(
                        if (isSelectProcess.value.not()) {
                            // The recall tab is highlighted for every index other than 0, so
                            // exactly one tab is highlighted at a time.
                            ThemeColor
                        } else {
                            Color.Transparent
                        }
                    )
                    .clickable { navigateToRecall() }
                    .padding(horizontal = 58.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {

                Icon(
                    modifier = Modifier.size(AppDesign.dp_27),
                    tint = Color.White,
                    painter = painterResource(id = R.drawable.recall_icons),
                    contentDescription = ""
                )
                Spacer(Modifier.width(AppDesign.dp_13))
                Text(
                    text = resources.getString(R.string.recall_text),
                    style = TextStyle(
                        color = Color.White,
                        fontSize = AppDesign.sp_20,
                        fontWeight = FontWeight.Bold
                    ),
                )
            }

            HomeTopBarDivider()

            Row(
                modifier = Modifier
                    .fillMaxHeight()
                    .widthIn(min = 220.dp)
                    .stableClickable(onClick = doRefresh, enabled = loadState.value == DataLoadState.Idle),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // While loading, the icon uses the running rotation. The row's click is disabled
                // at the same time, so a second refresh cannot start until the state returns to
                // Idle.
                Icon(
                    modifier = Modifier
                        .size(AppDesign.dp_27)
                        .rotate(if (loadState.value == DataLoadState.Idle) 0f else rotation.value),
                    tint = Color.White,
                    painter = painterResource(id = R.drawable.refesh_icons),
                    contentDescription = ""
                )
                Spacer(Modifier.width(AppDesign.dp_13))
                // The label switches between the refresh text and the refreshing text using the
                // same Idle test as the icon and the click gate.
                Text(
                    text = resources.getString(
                        if (loadState.value == DataLoadState.Idle)
                            R.string.refresh_text
                        else
                            R.string.state_refreshing
                    ),
                    style = TextStyle(
                        color = Color.White,
                        fontSize = AppDesign.sp_20,
                        fontWeight = FontWeight.Bold
                    ),
                )
            }

            HomeTopBarDivider()

            Row(
                modifier = Modifier
                    .fillMaxHeight()
                    .stableClickable(onClick = navigateToSetting, minInterval = 500)
                    .padding(horizontal = 47.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Icon(
                    modifier = Modifier.size(AppDesign.dp_27),
                    tint = Color.White,
                    painter = painterResource(id = R.drawable.settings_icons),
                    contentDescription = ""
                )
                Spacer(Modifier.width(AppDesign.dp_13))
                Text(
                    text = resources.getString(R.string.app_setting_text),
                    style = TextStyle(
                        color = Color.White,
                        fontSize = AppDesign.sp_20,
                        fontWeight = FontWeight.Bold
                    ),
                )
            }

            HomeTopBarDivider()

            Row(
                modifier = Modifier
                    .fillMaxHeight()
                    .padding(horizontal = AppDesign.dp_21),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Previous-page button: background, tint and click all follow the left-arrow state
                // above, so when it is disabled it looks dimmed and ignores taps.
                Box(
                    modifier = Modifier
                        .width(AppDesign.dp_74)
                        .height(AppDesign.dp_44)
                        .background(leftBgColor, RoundedCornerShape(AppDesign.dp_4))
                        .stableClickable(onClick = goToPrevPage, enabled = leftEnabled),
                    contentAlignment = Alignment.Center
                ) {
                    Icon(
                        modifier = Modifier
                            .width(AppDesign.dp_22)
                            .height(AppDesign.dp_16),
                        tint = leftIconColor,
                        painter = painterResource(id = R.drawable.arrow_left_small_icons),
                        contentDescription = ""
                    )
                }

                // Page label sits between the two arrows and follows whichever list is selected.
                Text(
                    text = pageText,
                    modifier = Modifier.padding(horizontal = AppDesign.dp_50),
                    style = TextStyle(
                        color = Color.White,
                        fontSize = AppDesign.sp_20,
                        fontWeight = FontWeight.Bold
                    ),
                )

                // 右箭头按钮
                Box(
                    modifier = Modifier
                        .width(AppDesign.dp_74)
                        .height(AppDesign.dp_44)
                        .background(rightBgColor, RoundedCornerShape(AppDesign.dp_4))
                        .stableClickable(onClick = goToNextPage, enabled = rightEnabled, minInterval = 1000),
                    contentAlignment = Alignment.Center
                ) {
                    // Tint comes from the right-arrow state, matching the enabled flag on this
                    // box's click.
                    Icon(
                        modifier = Modifier
                            .width(AppDesign.dp_22)
                            .height(AppDesign.dp_16),
                        tint = rightIconColor,
                        painter = painterResource(id = R.drawable.arrow_right_small_icons),
                        contentDescription = ""
                    )
                }
            }

            HomeTopBarDivider()
            Box(
                modifier = Modifier
                    .fillMaxHeight()
                    .padding(horizontal = 53.dp),
                contentAlignment = Alignment.Center
            ) {
                // Elapsed-time text from the view model flow; any change to that string recomposes
                // only this Text.
                Text(
                    text = homeTimePassed.value,
                    style = TextStyle(
                        color = Color.White,
                        fontSize = 28.sp,
                        fontWeight = FontWeight.W600,
                        letterSpacing = 5.sp
                    ),
                )
            }
        },
        colors = TopAppBarDefaults.centerAlignedTopAppBarColors(
            containerColor = Color(0xFF404040),
        ),
    )
}
