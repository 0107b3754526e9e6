/*
 * Draws a tile made of a filled circle holding an icon, with a bold label under it, spread evenly
 * down a centered column. All sizes are relative to the modifier the caller passes. The circle
 * takes 60% of the column width and the icon 60% of the circle. Only the label font switches
 * between two fixed sizes through isSmall.
 */
package com.telletro.kds.ui.widget

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.sp
import com.telletro.kds.ui.style.BoldText

@Composable
fun WidgetOrderStyle(
    modifier: Modifier,
    backgroundColor: Color,
    label:String,
    iconRes:Int,
    textColor: Color,
    isSmall: Boolean = false,
){
    Column(
        modifier = modifier,
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.SpaceEvenly){
        Box(
            modifier = Modifier
                .fillMaxWidth(0.6f)
                .aspectRatio(1f, false)
                .background(backgroundColor, CircleShape),
            contentAlignment = Alignment.TopStart,
        ){
            Image(
                painter = painterResource(id = iconRes),
                contentDescription = null,
                modifier = Modifier
                    .fillMaxSize(0.6f)
                    .align(Alignment.Center),
                contentScale = ContentScale.Inside)
        }
        BoldText(
            color = textColor,
            fontSize = (if(isSmall){12}else{20}).sp,
            text = label)
    }
}
