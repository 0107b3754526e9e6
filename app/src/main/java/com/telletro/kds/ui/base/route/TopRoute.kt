package com.telletro.kds.ui.base.route

/**
 * Top-level destinations held in RouteModel.topRouteState, which starts at Connect.
 */
enum class TopRoute {
    Connect,
    Setting,
    Home,
    Privacy
}
