{"views": [
  {"name": "imgLogoTyC", "type": "ImageView", "left": 60, "top": 10, "width": 200, "height": 100, "color": "#FF1565C0"},
  {"name": "panCuadro", "type": "Panel", "left": 10, "top": 120, "width": 300, "height": 340, "color": "#FFFFFFFF"},
  {"name": "lblTituloTyC", "type": "Label", "parent": "panCuadro", "left": 10, "top": 10, "width": 280, "height": 60, "textSize": 18, "textColor": "#FF0D47A1", "center": true},
  {"name": "txtTextoTyC", "type": "CustomView", "parent": "panCuadro", "left": 15, "top": 80, "width": 270, "height": 160},
  {"name": "lblBoton1", "type": "Label", "parent": "panCuadro", "left": 150, "top": 250, "width": 140, "height": 36, "textColor": "#FFC62828", "center": true},
  {"name": "lblBoton2", "type": "Label", "parent": "panCuadro", "left": 10, "top": 250, "width": 140, "height": 36, "textColor": "#FF0D47A1", "center": true},
  {"name": "lblBoton3", "type": "Label", "parent": "panCuadro", "left": 150, "top": 294, "width": 140, "height": 36, "textColor": "#FF2E7D32", "center": true},
  {"name": "lblPaginaTyC", "type": "Label", "parent": "panCuadro", "left": 10, "top": 294, "width": 100, "height": 36, "textColor": "#FF424242"},
  {"name": "imgFlechaTyC", "type": "ImageView", "parent": "panCuadro", "left": 135, "top": 294, "width": 30, "height": 36, "color": "#FFFF8F00"}
]}
