package com.telletro.kds.ui.page.process

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.telletro.kds.R
import com.telletro.kds.control.viewmodel.HomeOrderViewModel
import com.telletro.kds.control.viewmodel.HomeUiStateViewModel
import com.telletro.kds.ui.state.LocalMainViewModel
import com.telletro.kds.ui.theme.AppDesign
import com.telletro.kds.ui.widget.LazyColumnScrollbar
import com.telletro.kds.ui.widget.ScrollbarSettings

// Dish counts card: a header followed by a scrollable list of dish counts.
@Composable
fun ItemProcessDishCounts(
    modifier: Modifier = Modifier,
    vmHomeOrder: HomeOrderViewModel,
    vmHomeUi: HomeUiStateViewModel,
    density: Density = LocalDensity.current
){
    val mainVM = LocalMainViewModel.current
    val resources = mainVM.resources.value
    val listState = rememberLazyListState()
    val clip = RoundedCornerShape(AppDesign.dp_10)
    // The background draws the rounded shape, and clip then trims children such as the header band
    // to the same corners.
    Box(modifier.background(Color.White, clip).clip(clip)) {
        Column(Modifier.fillMaxSize()) {
            Box(Modifier.background(Color(0xFF515167)).fillMaxWidth()) {
                Text(
                    resources.getString(R.string.item_head_dish_counts), Modifier
                        .padding(top = 25.dp, bottom = 30.dp).fillMaxWidth(),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = TextStyle(
                        color = Color.White,
                        fontSize = 24.sp,
                        fontWeight = FontWeight.Bold,
                        textAlign = TextAlign.Center
                    )
                )
            }

            val dishCounts = vmHomeOrder.dishCounts.items

            BoxWithConstraints {
                // Show the bottom ellipse only when the list fills the available height.
                val scrollBottomImageVisible = remember {
                    // derivedStateOf recomputes when listState.layoutInfo changes and notifies
                    // readers only when the boolean flips, not on every scroll frame.
                    derivedStateOf {
                        // The flag is true only when the list is non-empty and its viewport is at
                        // least as tall as the space given. For example, maxHeight 400.dp at
                        // density 2 gives 800 px, so the flag is true from a viewport height of
                        // 800 px.
                        !dishCounts.isEmpty() &&
                            listState.layoutInfo.viewportSize.height >= with(density) { maxHeight.toPx() }
                    }
                }
                // The scrollbar uses the same flag, so its thumb appears only together with the
                // bottom ellipse.
                LazyColumnScrollbar(listState,
                    settings = ScrollbarSettings(
                        thumbUnselectedColor = Color(0xFFC6C6EC),
                        enabled = scrollBottomImageVisible.value,
                    )) {
                    DishCountsList(listState, dishCounts, vmHomeUi, vmHomeOrder)
                }

                // The image is drawn after the list in the same box, so it overlays the list's
                // bottom edge.
                if (scrollBottomImageVisible.value) {
                    Image(
                        painter = painterResource(R.drawable.bottom_ellipse_icons),
                        contentDescription = "",
                        modifier = Modifier.fillMaxWidth().wrapContentHeight()
                            .align(Alignment.BottomCenter),
                        contentScale = ContentScale.Crop
                    )
                }
            }
        }
    }
}
